/*
 * Signs a string with an RSA private key given as Base64 PKCS8 text, using SHA1withRSA over the
 * string's UTF-8 bytes, and returns the signature as one-line Base64.
 */
package wc.china.com.competitivecircle.zhifubaopay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
	/** SHA1withRSA 签名，私钥为 PKCS8 的 Base64，结果为 Base64 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as bad Base64 or a key that is not valid PKCS8, is printed and
			// ends in a null return, so callers must check for null.
			e.printStackTrace();
		}
		return null;
	}
}
