/*
 * Prints a hex dump of b through KCaseLogging under a centered title banner, 16 bytes per row with
 * an extra gap after every 8. Each row is labeled with its 1-based start and end byte numbers.
 * index is the number of bytes shown: b is zero-padded up to it, so index must be at least
 * b.length or the copy throws.
 */
package eldelor.jce.util;

import com.eldelor.KCaseLogging;

public class dump{   
  
   public static void print(byte b[], String tmp, int index)     
   {//dump를 출력하는 함수            
       int       ts = 0, i;       
       byte fillData[];
       byte []space = new byte[128];
       
       fillData = new byte[index];
       for(i=0; i<index;i++)
       {
           fillData[i]=0x00;
       }
       System.arraycopy(b,0,fillData,0,b.length);
       
       for(int a=0;a<128;a++)
       {
           space[a] = 0x00;
       }
       
       KCaseLogging.println("================================================================");
       
       // Centers the title in 60 columns, e.g. a 10-character title gets (60 - 10) / 2 = 25
       // spaces; titles of 60 characters or more get none.
       ts = Math.max(0, (60-tmp.length()) / 2);
       for(int k = 0;k < ts;k++)
           space[k] = 0x20;
         
       String ls = new String(space,0,ts);

       KCaseLogging.println(ls+"=======>>> "+tmp+" <<<=======");
       KCaseLogging.println("================================================================");
       
       KCaseLogging.print("0001:0016|  ");
           
   for(i = 1; i<=index; i++)
       {     
       // Values 0–15 get a leading zero and negative bytes are masked with 0xff, so every byte
       // prints as two hex digits.
       if((fillData[i-1]>=16)||(fillData[i-1]<0))
       {
           KCaseLogging.print(Integer.toHexString(fillData[i-1]&0xff)+" ");
       }
       else
       {
           KCaseLogging.print("0"+Integer.toHexString(fillData[i-1]&0xff)+" ");
       }
       
       if((i%8) == 0)
           {
               KCaseLogging.print("  ");
           }
       if((i%16) == 0)
       {
           // After each full row, the same 16 raw bytes are also written straight to System.out.
           System.out.write(fillData, i-16, 16);
           
           KCaseLogging.println("\n");
           
           // Pads the next row's label to four digits, e.g. after byte 96 it prints "0097:0112|".
           if(i<100)
           {
               KCaseLogging.print("00"+(i+1)+":");
               if((i+16)>=100)
                   KCaseLogging.print("0"+(i+16)+"|  ");
               else
                   KCaseLogging.print("00"+(i+16)+"|  ");
           }
           if(i>=100)
           {
               KCaseLogging.print("0"+(i+1)+":");
               if((i+16)<1000)
                   KCaseLogging.print("0"+(i+16)+"|  ");
               else
                   KCaseLogging.print((i+16)+"|  ");
           }
       }
   }
       KCaseLogging.println("================================================================");
   }
}
