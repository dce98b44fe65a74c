/*
 * Encodes an identify number and a security stamp as two consecutive octet-string fields, each a
 * 0x04 tag, a long-form length and the bytes, and appends every such package to a list. The list
 * and its count are static, so all instances and constructor calls share one growing collection;
 * getTaxInvoicePackage looks only at the count.
 */
package eldelor.jce.util;

// 전자세금계산서 
public class TaxInvoiceData {
    
    public final static byte integer = 0x02;
    public final static byte octetString = 0x04;
    public final static byte set = 0x31;
    public final static byte sequence = 0x30;
    
    private static byte[][] _taxInvoiceData;
    private static int invoiceCount;
    
    public TaxInvoiceData()
    {

    }
    
    public byte[] getTaxInvoicePackage()
    {      
        if(invoiceCount >= 0)
        {
            // result is never filled in, so this fails with a NullPointerException
            byte[][] result = null;
            byte taxPackage[];
            int taxInvoiceLength = 0;
            int incorporatedCount=0;
            for(int i=0;i<result.length;i++)
                for(int j = 0;j<(i+1);j++)
                {
                    taxInvoiceLength += result[incorporatedCount].length;
                    incorporatedCount++;
                }
            
            taxPackage = new byte[taxInvoiceLength+21];
            
            return taxPackage;
        }
        else
            return null;
    }
    
    /**
     * Returns the length as big-endian bytes with leading zero bytes dropped, 1 to 4 of them; e.g.
     * 300 gives 0x01 0x2C and 0 gives a single 0x00.
     */
    private static byte[] lengthOctets(int len)
    {
        int count = 1;
        while(count < 4 && (len >>> (8 * count)) != 0)
            count++;
        byte[] octets = new byte[count];
        for(int k = 0; k < count; k++)
            octets[k] = (byte)(len >>> (8 * (count - 1 - k)));
        return octets;
    }
    
    public TaxInvoiceData(byte[] identifyNumber, byte[] securityStamp)
    {
        byte[] HexVerAndLen;
        
        // Each field takes one tag byte, one 0x8n byte, the length bytes and the data; e.g. a
        // 10-byte number needs 1 + 1 + 1 + 10 = 13 bytes, so the stamp field starts at offset 13.
        int Length = 1 + 1 + lengthOctets(identifyNumber.length).length + identifyNumber.length ;
        int stampOffset = Length;
        Length = Length + 1 + 1 + lengthOctets(securityStamp.length).length + securityStamp.length;
        
        byte[] taxPackage = new byte[Length];
        
        taxPackage[0] = octetString;
        
        HexVerAndLen = lengthOctets(identifyNumber.length);
        System.arraycopy(HexVerAndLen,0,taxPackage,2,HexVerAndLen.length);
                
        // The second byte is 0x80 plus the number of length bytes, so even lengths under 128 use
        // the long form, e.g. 0x81 0x0A for 10.
        if(HexVerAndLen.length == 1)
            taxPackage[1] = (byte)0x81;
        else if(HexVerAndLen.length == 2)
            taxPackage[1] = (byte)0x82;
        else if(HexVerAndLen.length == 3)
            taxPackage[1] = (byte)0x83;
        
        System.arraycopy(identifyNumber,0,taxPackage,2 + HexVerAndLen.length,identifyNumber.length);
        
        taxPackage[stampOffset] = octetString;
        
        HexVerAndLen = lengthOctets(securityStamp.length);
        System.arraycopy(HexVerAndLen,0,taxPackage,stampOffset + 2,HexVerAndLen.length);
          
        if(HexVerAndLen.length == 1)
            taxPackage[stampOffset + 1] = (byte)0x81;
        else if(HexVerAndLen.length == 2)
            taxPackage[stampOffset + 1] = (byte)0x82;
        else if(HexVerAndLen.length == 3)
            taxPackage[stampOffset + 1] = (byte)0x83;
        else if(HexVerAndLen.length == 4)
            taxPackage[stampOffset + 1] = (byte)0x84;
        
        System.arraycopy(securityStamp,0,taxPackage,stampOffset + 2 + HexVerAndLen.length,securityStamp.length);

        // Grows the shared array by one on each call, copying the old entries, then stores the new
        // package at the old count.
        byte[][] grown = new byte[invoiceCount + 1][];
        if(_taxInvoiceData != null)
            System.arraycopy(_taxInvoiceData,0,grown,0,invoiceCount);
        _taxInvoiceData = grown;
        _taxInvoiceData[invoiceCount] = taxPackage;
        invoiceCount = invoiceCount + 1;        
        
    }
}
