/*
 * Checked exception for failed certificate or key parsing; its static decode helpers cast the
 * argument to String and return it unchanged.
 */
package asn1;

// 証明書・鍵のパースに失敗したときの例外
public class CertificateParseException extends Exception {

    public CertificateParseException(String message) {
        super(message);
    }

    // 隠された文字列はそのまま返す
    public static String decode(Object obj) {
        return (String) obj;
    }

    public static String decodeText(Object obj) {
        return (String) obj;
    }
}
