package org.renvimex.datamodule;

/**
 * Edice designeru.
 */
public class ProjectDataVersion {

    //znackova edice AMIT (bez vychozich zvuku a fontu)
    public static boolean IsAMIT = false;
    //razitko edice ukladane do projektu
    public static String OEMVersion = "renviMex";
}
