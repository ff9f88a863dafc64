/*
 * Hashes a string with MD5 and returns the digest as lowercase hex.
 */
package com.aldavio.sdk.core.internal.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtility
{
      /**
       * Takes the bytes from the platform default charset; if MD5 is unavailable, the stack trace
       * is printed and an empty string is returned.
       */
      public static String md5(String plainText)
      {
            try
            {
                  MessageDigest md = MessageDigest.getInstance("MD5");
                  md.update(plainText.getBytes());
                  
                  byte[] digest = md.digest();
                  StringBuffer sb = new StringBuffer();
                  
                  for(int i = 0; i < digest.length; i++)
                  {
                        String hex = Integer.toHexString(digest[i] & 0xFF);
                        
                        // toHexString drops leading zeros, so 0x05 gives "5" and is padded to
                        // "05", which keeps the result at 32 characters for the 16-byte digest.
                        while(hex.length() < 2)
                        {
                              hex = "0" + hex;
                        }
                        
                        sb.append(hex);
                  }
                  return sb.toString();
            }
            catch(NoSuchAlgorithmException e)
            {
                  e.printStackTrace();
            }
            return "";
      }
}
