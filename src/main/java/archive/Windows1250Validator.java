package archive;

import java.util.Arrays;

/**
 * Lazily built like Iso8859Validator: the table exists only after the first getInstance call.
 */
public final class Windows1250Validator implements CharValidator {
    
  /**
   * Not synchronized, so concurrent first calls may each rebuild the table and create separate
   * instances.
   */
  private static Windows1250Validator instance = null;
  
  /** Creates a new instance of Windows1250Validator */
  private Windows1250Validator() {    
  }

  public static Windows1250Validator getInstance(){
      if (instance == null){
          // Size 400 covers the highest entry, 382; any larger code point is rejected by the bound
          // in accepts.
          table = new boolean[400];
           
          // Code points 0 to 126 pass; 127 and everything above stay false unless listed below.
          Arrays.fill(table, 0, 127, true);
          Arrays.fill(table, 127, 400, false);          
          
          table[167] = true;  //  167 0xA7  =  SECTION SIGN
          table[171] = true;  //  171 0xAB  =  LEFT-POINTING DOUBLE ANGLE QUOTATION MARK, left pointing guillemet
          table[172] = true;  //  172 0xAC  =  NOT SIGN
          table[187] = true;  //  187 0xBB  =  RIGHT-POINTING DOUBLE ANGLE QUOTATION MARK, right pointing guillemet
          
          table[193] = true;  //  193 0xC1  =  LATIN CAPITAL LETTER A WITH ACUTE
          table[194] = true;  //  194 0xC2  =  LATIN CAPITAL LETTER A WITH CIRCUMFLEX
          table[196] = true;  //  196 0xC4  =  LATIN CAPITAL LETTER A WITH DIAERESIS
          table[199] = true;  //  199 0xC7  =  LATIN CAPITAL LETTER C WITH CEDILLA
          table[201] = true;  //  201 0xC9  =  LATIN CAPITAL LETTER E WITH ACUTE
          table[203] = true;  //  203 0xCB  =  LATIN CAPITAL LETTER E WITH DIAERESIS
          table[205] = true;  //  205 0xCD  =  LATIN CAPITAL LETTER I WITH ACUTE
          table[206] = true;  //  206 0xCE  =  LATIN CAPITAL LETTER I WITH CIRCUMFLEX
          table[211] = true;  //  211 0xD3  =  LATIN CAPITAL LETTER O WITH ACUTE
          table[212] = true;  //  212 0xD4  =  LATIN CAPITAL LETTER O WITH CIRCUMFLEX
          table[214] = true;  //  214 0xD6  =  LATIN CAPITAL LETTER O WITH DIAERESIS
          
          table[218] = true;  //  218 0xDA  =  LATIN CAPITAL LETTER U WITH ACUTE
          
          table[220] = true;  //  220 0xDC  =  LATIN CAPITAL LETTER U WITH DIAERESIS
          table[221] = true;  //  221 0xDD  =  LATIN CAPITAL LETTER Y WITH ACUTE
          table[223] = true;  //  223 0xDF  =  LATIN SMALL LETTER SHARP S
          
          table[225] = true;  //  225 0xE1  =  LATIN SMALL LETTER A WITH ACUTE
          table[226] = true;  //  226 0xE2  =  LATIN SMALL LETTER A WITH CIRCUMFLEX
          table[228] = true;  //  228 0xE4  =  LATIN SMALL LETTER A WITH DIAERESIS
          table[231] = true;  //  231 0xE7  =  LATIN SMALL LETTER C WITH CEDILLA
          table[233] = true;  //  233 0xE9  =  LATIN SMALL LETTER E WITH ACUTE
          table[235] = true;  //  235 0xEB  =  LATIN SMALL LETTER E WITH DIAERESIS
          table[237] = true;  //  237 0xED  =  LATIN SMALL LETTER I WITH ACUTE
          table[238] = true;  //  238 0xEE  =  LATIN SMALL LETTER I WITH CIRCUMFLEX
          
          table[243] = true;  //  243 0xF3  =  LATIN SMALL LETTER O WITH ACUTE
          table[244] = true;  //  244 0xF4  =  LATIN SMALL LETTER O WITH CIRCUMFLEX
          table[246] = true;  //  246 0xF6  =  LATIN SMALL LETTER O WITH DIAERESIS
          
          table[250] = true;  //  250 0xFA  =  LATIN SMALL LETTER U WITH ACUTE
          
          table[252] = true;  //  252 0xFC  =  LATIN SMALL LETTER U WITH DIAERESIS
          table[253] = true;  //  253 0xFD  =  LATIN SMALL LETTER Y WITH ACUTE
          
          // The remaining entries lie above 255 and are the extended Latin letters this table
          // accepts.
          table[258] = true;  //  258 0x0102  =  LATIN CAPITAL LETTER A WITH BREVE
          table[259] = true;  //  259 0x0103  =  LATIN SMALL LETTER A WITH BREVE
          
          table[260] = true;  //  260 0x0104  =  LATIN CAPITAL LETTER A WITH OGONEK
          table[261] = true;  //  261 0x0105  =  LATIN SMALL LETTER A WITH OGONEK
          table[262] = true;  //  262 0x0106  =  LATIN CAPITAL LETTER C WITH ACUTE
          table[263] = true;  //  263 0x0107  =  LATIN SMALL LETTER C WITH ACUTE
          table[268] = true;  //  268 0x010C  =  LATIN CAPITAL LETTER C WITH CARON
          table[269] = true;  //  269 0x010D  =  LATIN SMALL LETTER C WITH CARON
          table[270] = true;  //  270 0x010E  =  LATIN CAPITAL LETTER D WITH CARON
          table[271] = true;  //  271 0x010F  =  LATIN SMALL LETTER D WITH CARON
          table[272] = true;  //  272 0x0110  =  LATIN CAPITAL LETTER D WITH STROKE
          table[273] = true;  //  273 0x0111  =  LATIN SMALL LETTER D WITH STROKE
          table[280] = true;  //  280 0x0118  =  LATIN CAPITAL LETTER E WITH OGONEK
          table[281] = true;  //  281 0x0119  =  LATIN SMALL LETTER E WITH OGONEK
          table[282] = true;  //  282 0x011A  =  LATIN CAPITAL LETTER E WITH CARON
          table[283] = true;  //  283 0x011B  =  LATIN SMALL LETTER E WITH CARON
          table[313] = true;  //  313 0x0139  =  LATIN CAPITAL LETTER L WITH ACUTE
          table[314] = true;  //  314 0x013A  =  LATIN SMALL LETTER L WITH ACUTE
          table[317] = true;  //  317 0x013D  =  LATIN CAPITAL LETTER L WITH CARON
          table[318] = true;  //  318 0x013E  =  LATIN SMALL LETTER L WITH CARON
          table[321] = true;  //  321 0x0141  =  LATIN CAPITAL LETTER L WITH STROKE
          table[322] = true;  //  322 0x0142  =  LATIN SMALL LETTER L WITH STROKE
          table[323] = true;  //  323 0x0143  =  LATIN CAPITAL LETTER N WITH ACUTE
          table[324] = true;  //  324 0x0144  =  LATIN SMALL LETTER N WITH ACUTE
          table[327] = true;  //  327 0x0147  =  LATIN CAPITAL LETTER N WITH CARON
          table[328] = true;  //  328 0x0148  =  LATIN SMALL LETTER N WITH CARON
          table[336] = true;  //  336 0x0150  =  LATIN CAPITAL LETTER O WITH DOUBLE ACUTE
          table[337] = true;  //  337 0x0151  =  LATIN SMALL LETTER O WITH DOUBLE ACUTE
          table[340] = true;  //  340 0x0154  =  LATIN CAPITAL LETTER R WITH ACUTE
          table[341] = true;  //  341 0x0155  =  LATIN SMALL LETTER R WITH ACUTE
          table[344] = true;  //  344 0x0158  =  LATIN CAPITAL LETTER R WITH CARON
          table[345] = true;  //  345 0x0159  =  LATIN SMALL LETTER R WITH CARON
          table[346] = true;  //  346 0x015A  =  LATIN CAPITAL LETTER S WITH ACUTE
          table[347] = true;  //  347 0x015B  =  LATIN SMALL LETTER S WITH ACUTE
          table[350] = true;  //  350 0x015E  =  LATIN CAPITAL LETTER S WITH CEDILLA
          table[351] = true;  //  351 0x015F  =  LATIN SMALL LETTER S WITH CEDILLA
          table[352] = true;  //  352 0x0160  =  LATIN CAPITAL LETTER S WITH CARON
          table[353] = true;  //  353 0x0161  =  LATIN SMALL LETTER S WITH CARON
          table[355] = true;  //  355 0x0163  =  LATIN SMALL LETTER T WITH CEDILLA
          table[356] = true;  //  356 0x0164  =  LATIN CAPITAL LETTER T WITH CARON
          table[357] = true;  //  357 0x0165  =  LATIN SMALL LETTER T WITH CARON
          table[366] = true;  //  366 0x016E  =  LATIN CAPITAL LETTER U WITH RING ABOVE
          table[367] = true;  //  367 0x016F  =  LATIN SMALL LETTER U WITH RING ABOVE
          table[368] = true;  //  368 0x0170  =  LATIN CAPITAL LETTER U WITH DOUBLE ACUTE
          table[369] = true;  //  369 0x0171  =  LATIN SMALL LETTER U WITH DOUBLE ACUTE
          table[377] = true;  //  377 0x0179  =  LATIN CAPITAL LETTER Z WITH ACUTE
          table[378] = true;  //  378 0x017A  =  LATIN SMALL LETTER Z WITH ACUTE
          table[379] = true;  //  379 0x017B  =  LATIN CAPITAL LETTER Z WITH DOT ABOVE
          table[380] = true;  //  380 0x017C  =  LATIN SMALL LETTER Z WITH DOT ABOVE
          table[381] = true;  //  381 0x017D  =  LATIN CAPITAL LETTER Z WITH CARON
          table[382] = true;  //  382 0x017E  =  LATIN SMALL LETTER Z WITH CARON
          
          // Assigned last, so once instance is non-null the table is already complete.
          instance = new Windows1250Validator();
      }
      
      return instance;
  }
  
  private static boolean[] table = null;

    public final boolean accepts(int ch) {   
        // A negative ch is not range-checked and would throw ArrayIndexOutOfBoundsException.
        if (ch < 400 && table[ch])
            return true;
        
        return false;
        
        
    }

}
