package org.renvimex.datamodule.objects;

/**
 * Polozka pocatecni konfigurace (InitConfigStruct); jeji pole zatim nic nepouziva.
 */
public class InitConfigTrendsStruct {
}
