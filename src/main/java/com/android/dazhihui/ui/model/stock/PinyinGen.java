/*
 * Turns a string into every combination of its characters' leading letters. Each CJK ideograph
 * becomes the first letters of its formatted readings, each ASCII letter stays as it is, and any
 * other character becomes an empty string. getPinyins builds one option row per character,
 * getHeaderLetters fills the rows for ideographs from a lookup by code point, and DoExchange folds
 * the rows pairwise into their cross product. The result size is the product of all row lengths,
 * so characters with several readings multiply the output and can produce duplicate strings.
 */
package com.android.dazhihui.ui.model.stock;

import c.a.a.a.a.a_2;
import c.a.a.a.b_2;
import c.a.a.a.c_2;
import c.a.a.a.d;

public class PinyinGen {
	
	/**
	 * Looks up ch under its uppercased hex code. When the entry has the form "(r1,r2,...)" and is
	 * not "(none0)", it formats each comma-separated reading by defaultFormat and returns the
	 * first character of each; otherwise it returns null. It throws a_2 for the format combination
	 * checked inside the loop.
	 */
	private static String[] getHeaderLetters(char ch, b_2 defaultFormat) throws a_2
	{
		char word = ch;
		c.a.a.a_2 pinyin = c.a.a.a_2.a_3.a;
		String code = Integer.toHexString(word);
		code = code.toUpperCase();
		String pinyin1 = pinyin.a.getProperty(code);
		// An entry not wrapped in parentheses, a missing entry, or "(none0)" counts as having no
		// reading, and the method returns null.
		if ((pinyin1 == null) || (pinyin1.equals("(none0)")) || (!pinyin1.startsWith("(")) || (!pinyin1.endsWith(")"))) 
		{
			pinyin1 = null;
		}
		String[] arr = null;
		if(pinyin1 == null)
		{
			arr = null;
		}
		else
		{		
			// Strips the outer parentheses and splits on commas, e.g. "(ab1,cd2)" gives
			// ["ab1","cd2"].
			arr = pinyin1.substring(pinyin1.indexOf("(") + 1, pinyin1.lastIndexOf(")")).split(",");
			for (int j = 0; j < arr.length; j++) 
			{
				String s_0 = arr[j];
				// This check does not depend on s_0, so with this combination the first reading
				// throws and no entry is formatted.
				if ((c_2.c == defaultFormat.c_4) && ((d.b == defaultFormat.a) || (d.a == defaultFormat.a))) 
				{
					throw new a_2("tone marks cannot be added to v or u:");
				}
				if (c_2.b == defaultFormat.c_4)
				{
					// Removes every tone digit, e.g. "ab3" becomes "ab".
					s_0 = s_0.replaceAll("[1-5]" ,"");
				} 
				else if (c_2.c == defaultFormat.c_4) 
				{
					// Readings are lowercased with v in place of "u:" first; tone marking only
					// runs on letters optionally followed by one digit 1-5.
					s_0 = s_0.replaceAll("u:" ,"v");
					s_0 = s_0.toLowerCase();
					String finalResult = s_0;
					if (finalResult.matches("[a-z]*[1-5]?")) 
					{
						char unmarkedVowel = '$';
						int unmarkedVowelIndex = -1;

						if (finalResult.matches("[a-z]*[1-5]")) 
						{
							// The trailing digit is the tone; the mark goes on a if present, else
							// on e, else on the o of "ou", else on the last vowel.
							int tunePosition = finalResult.length() - 1;
							int tuneNumber = Character.getNumericValue(finalResult.charAt(tunePosition));

							int aPosition = finalResult.indexOf('a');
							int ePosition = finalResult.indexOf('e');

							String ouStr = "ou";

							int ouPosition = finalResult.indexOf(ouStr);
							if (-1 != aPosition) 
							{
								unmarkedVowelIndex = aPosition;
								unmarkedVowel = 'a';
							} 
							else if (-1 != ePosition)
							{
								unmarkedVowelIndex = ePosition;
								unmarkedVowel = 'e';
							} 		
							else if (-1 != ouPosition) 
							{
								unmarkedVowelIndex = ouPosition;
								unmarkedVowel = ouStr.charAt(0);
							} 
							else 
							{
								// 从后往前找最后一个元音
								for (int i = finalResult.length() - 1; i >= 0; --i) 
								{
									String keyword = String.valueOf(finalResult.charAt(i));
									if (keyword.matches("[aeiouv]")) 
									{
										unmarkedVowelIndex = i;
										unmarkedVowel = finalResult.charAt(i);
										break;
									}
								}
							}

							if ('$' != unmarkedVowel) 
							{ 
								if (-1 != unmarkedVowelIndex) 
								{
									// Each vowel in "aeiouv" owns five consecutive characters, one
									// per tone 1-5; e.g. "hao3" picks a at index 1, so toneMap
									// index is 0*5+(3-1)=2.
									String toneMap = "āáăàaēéĕèeīíĭìiōóŏòoūúŭùuǖǘǚǜü";
									String unicodeStr = String.valueOf(toneMap.charAt(("aeiouv".indexOf(unmarkedVowel) * 5)
											+ (tuneNumber - 1)));
									// Rebuilds the reading around the marked vowel and drops the
									// trailing tone digit, so "hao3" becomes "h" + mark + "o";
									// every remaining v becomes ü.
									finalResult = new StringBuffer().append(finalResult.substring(0, unmarkedVowelIndex).replaceAll("v", "ü")).append(unicodeStr).append(
											finalResult.substring(unmarkedVowelIndex + 1, finalResult.length() - 1).replaceAll("v", "ü")).toString();		
								}
							}
						} 
						else 
						{
							// With no tone digit there is no mark to place, so only v is
							// converted.
							finalResult = finalResult.replaceAll("v", "ü");
						}

						s_0 = finalResult;
					}
				}

				// "u:" becomes v or ü depending on the format; for any other value it is left
				// unchanged.
				if (d.b == defaultFormat.a) 
				{
					s_0 = s_0.replaceAll("u:" ,"v");
				} 
				else if (d.c == defaultFormat.a) 
				{
					s_0 = s_0.replaceAll("u:" ,"ü");
				}

				if (c.a.a.a.a_2.a == defaultFormat.b) 
				{
					s_0 = s_0.toUpperCase();
				}

				arr[j] = s_0;
			}
		}

		String words[] = null;
		if (arr != null && arr.length > 0) 
		{
			words = new String[arr.length];
			for (int i = 0; i < words.length; i++) 
			{
				// Keeps only the first character of each formatted reading, so readings that share
				// an initial give duplicate letters.
				words[i] = arr[i].substring(0, 1);
			}
		}
		
		return words;
	}  	
	
  	//获取汉字串拼音首字母，英文字符不变
  	
    public static String[] getPinyins(String chinese) 
    {
    	// Null, empty or whitespace-only input returns null rather than an array.
    	if(chinese == null || chinese.trim().equalsIgnoreCase("")) 
	{
    		return null;
    	}
	
    	char[] chars = chinese.toCharArray();
    	// This format selects tone-digit removal, the "u:" to v replacement and upper-casing of
    	// each reading.
    	b_2 defaultFormat = new b_2();
    	defaultFormat.b = c.a.a.a.a_2.a;
    	defaultFormat.c_4 = c_2.b;
    	defaultFormat.a = d.b;
    	// One row per character; an ideograph's row stays null when its lookup finds nothing.
    	String[][] pinyinCode = new String[chinese.length()][];
        for (int i = 0; i < chars.length; i++) 
	{
        	char ch = chars[i];
        	String charString = String.valueOf(ch);            
    		// Tests one char against U+4E00 to U+9FA5; a supplementary character arrives as two
    		// surrogate chars, neither of which matches, so each gets an empty row.
    		if(charString.matches("[\\u4E00-\\u9FA5]+")) 
		{
    			try 
			{
    				pinyinCode[i] = getHeaderLetters(chars[i], defaultFormat);
    			} 
			catch (a_2 e) 
			{
    				// On failure pinyinCode[i] stays null, and DoExchange then treats that null
    				// row as empty.
    				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
    			}
    		} 
		else 
		{
    			if((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <='z'))
    			{
	        		pinyinCode[i] = new String[]{String.valueOf(chars[i])};
	    		}
    			else 
			{
	    			// Digits, spaces and punctuation add no letters, but their row of one empty
	    			// string keeps the combination count unchanged.
	    			pinyinCode[i] = new String[]{""};
	    		}
    		}
    	}
	
		return Exchange(pinyinCode);
    }
   
    /**
     * After DoExchange a single row is left, holding the full cross product. For one-character
     * input that row is the original row, which is null when the lookup failed.
     */
    private static String[] Exchange(String args[][]) 
    {
		return DoExchange(args)[0];
    }
    
    /**
     * 多个字符串数组的交换
     * 
     * @param strJaggedArray
     * @return
     */
    private static String[][] DoExchange(String strJaggedArray[][]) 
    {
        // Recursively replaces the first two rows with their concatenated cross product until one
        // row is left. For example, [["X","Y"],["A"],["B"]] becomes [["XA","YA"],["B"]] and then
        // [["XAB","YAB"]]. There is one call per extra row.
        int len = strJaggedArray.length;
        if (len >= 2) 
	{
			// Null rows become a single empty string; every later row reaches index 1 in turn, so
			// every null row gets padded.
			if (strJaggedArray[0] == null) strJaggedArray[0] = new String[]{""};
			if (strJaggedArray[1] == null) strJaggedArray[1] = new String[]{""};
			int len1 = strJaggedArray[0].length;
			int len2 = strJaggedArray[1].length;
			// Row lengths multiply, e.g. 2 readings by 3 gives 6 strings; the first row varies
			// slowest.
			int newlen = len1 * len2;
			String temp[] = new String[newlen];
			int Index = 0;
			for (int i = 0; i < len1; i++) 
			{
		    	for (int j = 0; j < len2; j++) 
				{
		        	temp[Index] = strJaggedArray[0][i] + strJaggedArray[1][j];
		        	Index++;
		    	}
			}

			// Slot 0 takes the combined row and the later rows shift down one place, so the array
			// shrinks by one per call.
			String[][] newArray = new String[len - 1][];
			for (int i = 2; i < len; i++) 
			{
		    	newArray[i - 1] = strJaggedArray[i];
			}
	
			newArray[0] = temp;

	    	return DoExchange(newArray);
		} 
		else 
		{
	    	return strJaggedArray;
		}
    }
}
