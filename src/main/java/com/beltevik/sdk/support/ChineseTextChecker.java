/*
 * Checks whether text consists only of characters from a fixed set of Unicode blocks, plus the
 * middle dot, and uses that to check nicknames. The blocks are the CJK ideograph blocks, CJK
 * symbols, general punctuation and half/full-width forms. isValidNickname accepts a name only when
 * every character passes and its length is 2 to 20.
 */
package com.beltevik.sdk.support;

import java.lang.Character.UnicodeBlock;

public class ChineseTextChecker {
	 public boolean isChineseChar(char c)
	    {
		 if (c == '·') {
			 return true;
		 }
	        UnicodeBlock ub = UnicodeBlock.of(c);
	        if ( ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS 
	        		|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
	        		|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A 
	        		|| ub == UnicodeBlock.GENERAL_PUNCTUATION 
	        		|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION 
	        		|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) { 
	        	return true; 
	        } else { 
	        	return false; 
	        } 
	    }
     
	 /**
	     * 检测String是否全是中文
	     * 
	     * @param name
	     * @return
	     */
	    public boolean isChineseText(String name)
	    {

	        char[] ch = name.toCharArray();
	        
	        // An empty string skips the loop and counts as all-Chinese.
	        for(int i=0;i<name.length();i++)
	        {
	            char c=ch[i];
	            if( !this.isChineseChar(c) )
	            {
	                return false;
	            }
	        }


	        return true;
	    }
	    public boolean isValidNickname(String name){
	    	 // Length counts UTF-16 units: 1 fails, 2 through 20 pass, 21 fails. An empty string
	    	 // passes isChineseText but fails here.
	    	 return isChineseText(name)?name.length()>1&&name.length()<21:false;
	    }
}
