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
    
    public TaxInvoiceData(byte[] identifyNumber, byte[] securityStamp)
    {
        byte[] HexVerAndLen;
        
        int Length = 1 + 3 + identifyNumber.length ;
        Length = Length + securityStamp.length;
        
        byte[] taxPackage = new byte[Length];
        
        taxPackage[0] = octetString;
        
        HexVerAndLen = (Integer.toHexString(identifyNumber.length)).getBytes();
        System.arraycopy(HexVerAndLen,0,taxPackage,2,HexVerAndLen.length);
                
        if(HexVerAndLen.length == 1)
            taxPackage[1] = (byte)0x81;
        else if(HexVerAndLen.length == 2)
            taxPackage[1] = (byte)0x82;
        else if(HexVerAndLen.length == 3)
            taxPackage[1] = (byte)0x83;
        
        System.arraycopy(identifyNumber,0,taxPackage,3,identifyNumber.length);
        
        taxPackage[(1 + identifyNumber.length)] = octetString;
        
        HexVerAndLen = (Integer.toHexString(securityStamp.length)).getBytes();
        System.arraycopy(HexVerAndLen,0,taxPackage,(1 + identifyNumber.length + 1 + 1),HexVerAndLen.length);
          
        if(HexVerAndLen.length == 1)
            taxPackage[(1 + identifyNumber.length + 1 + 1)] = (byte)0x81;
        else if(HexVerAndLen.length == 2)
            taxPackage[(1 + identifyNumber.length + 1 + 1)] = (byte)0x82;
        else if(HexVerAndLen.length == 3)
            taxPackage[(1 + identifyNumber.length + 1 + 1)] = (byte)0x83;
        else if(HexVerAndLen.length == 4)
            taxPackage[(1 + identifyNumber.length + 1 + 1)] = (byte)0x84;
        
        System.arraycopy(taxPackage,(1 + identifyNumber.length + 1 + 1 + 1),securityStamp,0,securityStamp.length);

        _taxInvoiceData[invoiceCount] = new byte[Length+4];     
        invoiceCount = invoiceCount + 1;        
        
    }
}
