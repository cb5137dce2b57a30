/*
 * Builds a short machine identifier: collectHardwareInfo uses OSHI to join the OS manufacturer,
 * system serial number, processor identifier and logical core count with "#", and getHWID hashes
 * that text with MD5 and formats it. If collection fails, the empty string is hashed, so all such
 * machines share one ID.
 */
package org.renvimex.ohen.hwid;

import org.apache.commons.codec.digest.DigestUtils;
import org.renvimex.datamodule.data;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.software.os.OperatingSystem;

public class hwid {    
    public String getHWID(){//возвращает строку - HWid
        
    String info = collectHardwareInfo();    
    
    String hardwareID = DigestUtils.md5Hex(info);
    
    // Keeps 8 of the 32 hex digits, so the result is always 9 characters; for example "a1b2c3d4"
    // becomes "DA1B2C3D4".
    hardwareID = hardwareID.substring(0, 8);
    
    hardwareID = "D"+hardwareID;
    
    hardwareID = hardwareID.toUpperCase();
    
    return hardwareID;
    }
    
    private static String collectHardwareInfo() {
        try {
	// OSHI
        SystemInfo si = new SystemInfo();
        OperatingSystem os = si.getOperatingSystem();
        HardwareAbstractionLayer systemInfo = si.getHardware();
        
        String processSN;
        
        CentralProcessor cpu = systemInfo.getProcessor();
            
            String osVitndor = os.getManufacturer();
            String seralNumb = cpu.getSystemSerialNumber();
            String indetifier = cpu.getIdentifier();
            int logicalProcessorCount = cpu.getLogicalProcessorCount();//Returns the number of logical processor cores, as reported by the operating system. 
            
            // Field order and separators feed the hash, so changing either changes every generated
            // ID.
            processSN =  osVitndor //OS vendor
                        +"#"+ seralNumb
                        +"#"+ indetifier
                        +"#"+ logicalProcessorCount
                        ;                  
        
        return processSN;
        
        } catch (Exception ex){
            data.printStackTrace(ex);
        } catch (java.lang.UnsatisfiedLinkError er) {
                er.printStackTrace();
        }    
        return "";
    }
   
}
