// Stands in for the PKCS#11 wrapper the toolkit vendor bundled (com.eldelor.pkcs11): no hardware token is present here.
package com.eldelor.pkcs11;

/**
 * A loaded PKCS#11 module. No native module exists on this platform, so it lists no slots.
 */
public class Module
{
    private final Info info = new Info();

    public Slot[] getSlotList(boolean tokenPresent)
    {
        return new Slot[0];
    }

    public Info getInfo()
    {
        return info;
    }

    /** finalizes (unloads) the module; reserved must be null */
    public void finalize(Object reserved)
    {
    }

    public static class Info
    {
        public String getManufacturerID()
        {
            return "";
        }
    }
}
