/*
 * Returns MD5 or SHA-1 digests as lowercase hex strings. String inputs become bytes in the
 * platform default charset. getDigest left-pads the hex so that results have a fixed length.
 */
package tv.planet.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {
	
	/**
	 * The names are passed to MessageDigest.getInstance, where the standard name SHA selects
	 * SHA-1.
	 */
	private enum ALGORITHM {MD5, SHA};
	
	public static String md5(String out) {
		return md5(out.getBytes());
	}

	public static String md5(byte[] bytes) {
		return getDigest(bytes, ALGORITHM.MD5.toString());
	}

	public static String sha1(String actualPassoword) {
		return sha1(actualPassoword.getBytes());
	} 

    public static String sha1(byte[] bytes) {
    	return getDigest(bytes, ALGORITHM.SHA.toString());
     }
    
    private static String getDigest(byte[] bytes, String algorithm) {
    	String result;
    	
       try {

  	      MessageDigest digest = java.security.MessageDigest
  	      .getInstance(algorithm);
  	      
  	      byte[] messageDigest = digest.digest(bytes);
  	      // Signum 1 keeps the value non-negative, but toString(16) drops leading zeros, hence the
  	      // padding below to 32 or 40 characters.
  	      BigInteger number = new BigInteger(1,messageDigest);
  	      result = number.toString(16);
  	      
  	      
  	      int expectedLength;
  	      if(algorithm.equalsIgnoreCase(ALGORITHM.MD5.toString()))
  	         expectedLength=32;
  	      else
  	         expectedLength=40;
  	      
  	      //pad with leading zeros up to the expected length
  	      while (result.length() < expectedLength) { 
  	    	  result = "0" + result; 
  	      }
  	      
    	}catch (NoSuchAlgorithmException e) {
    	      // Callers get null if the algorithm is unavailable.
    	      result=null;
    	}
      
       return result;
     }
}
