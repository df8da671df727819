package archive;

import java.util.Arrays;

/**
 * Unlike the other lazy validators, the table is filled in a static initializer, so it is ready
 * before getInstance can be called.
 */
public final class Iso88592Validator implements CharValidator {
    
  private static Iso88592Validator instance = null;
  
  /** Creates a new instance of Iso88592Validator */
  private Iso88592Validator() {    
  }

  /**
   * Only the instance is created lazily here; the check is unsynchronized but the object holds no
   * per-instance state.
   */
  public static Iso88592Validator getInstance(){
      if (instance == null){
          instance = new Iso88592Validator();
      }
      
      return instance;
  }
  
  private static boolean[] table = null;
  
  static {
      // Size 750 covers the highest entry, 733.
      table = new boolean[750];
           
      // 0 to 126 accepted; 127 and upward start false.
      Arrays.fill(table, 0, 127, true);
      Arrays.fill(table, 127, 750, false);          
          
          // cp  orig utf-8 entity named
      table[160] = true;  // 0xA0 C2A0 &nbsp; NO-BREAK SPACE 
      table[164] = true;  // 0xA4 C2A4 &curren; 			
      table[167] = true;  // 0xA7 C2A7 &sect;			
      table[168] = true;  // 0xA8 C2A8 &uml;			
      table[173] = true;  // 0xAD C2AD  SHY, &shy;
      table[176] = true;  // 0xB0 C2B0 &deg;	&#xb0;		
      table[180] = true;  // 0xB4 C2B4 &acute;			
      table[184] = true;  // 0xB8 C2B8 &cedil;			
      
      table[193] = true;  // 0xC1 C381 &Aacute;
      table[194] = true;  // 0xC2 C382 &Acirc;
      table[196] = true;  // 0xC4 C384 &Auml;
      table[199] = true;  // 0xC7 C387 &Ccedil;		
      table[201] = true;  // 0xC9 C389 &Eacute;
      table[203] = true;  // 0xCB C38B &Euml;		
      table[205] = true;  // 0xCD C38D &Iacute;
      table[206] = true;  // 0xCE C38E &Icirc;			
      table[211] = true;  // 0xD3 C393 &Oacute; acute
      table[212] = true;  // 0xD4 C394 &Ocirc;
      table[214] = true;  // 0xD6 C396 &Ouml;
      table[215] = true;  // 0xD7 C397 &times;

      table[218] = true;  // 0xDA C39A &Uacute; acute
      table[220] = true;  // 0xDC C39C &Uuml;
      table[221] = true;  // 0xDD C39D &Yacute;
      table[223] = true;  // 0xDF C39F &szlig;			
      
      table[225] = true;  // 0xE1 C3A1 &aacute;
      table[226] = true;  // 0xE2 C3A2 &acirc;
      table[228] = true;  // 0xE4 C3A4 &auml;
      table[231] = true;  // 0xE7 C3A7 &ccedil;			
      table[233] = true;  // 0xE9 C3A9 &eacute;
      table[235] = true;  // 0xEB C3AB &euml;
      table[237] = true;  // 0xED C3AD &iacute;
      table[238] = true;  // 0xEE C3AE &icirc;
          
      table[243] = true;  // 0xF3 C3B3 &oacute;  with acute
      table[244] = true;  // 0xF4 C3B4 &ocirc;
      table[246] = true;  // 0xF6 C3B6 &ouml;
      table[247] = true;  // 0xF7 C3B7 &divide;		
          
      table[250] = true;  // 0xFA C3BA &uacute;  with acute
      table[252] = true;  // 0xFC C3BC &uuml;				
      table[253] = true;  // 0xFD C3BD &yacute;
	  	
      // Entries above 255 are accepted as individual code points; the hex value beside each
      // matches its decimal index.
      table[258] = true;  // 258 = 0x0102
      table[259] = true;  // 259 = 0x0103
      table[260] = true;  // 260 = 0x0104
      table[261] = true;  // 261 = 0x0105
      table[262] = true;  // 262 = 0x0106
      table[263] = true;  // 263 = 0x0107
      table[268] = true;  // 268 = 0x010C
      table[269] = true;  // 269 = 0x010D
      table[270] = true;  // 270 = 0x010E
      table[271] = true;  // 271 = 0x010F
      table[272] = true;  // 272 = 0x0110
      table[273] = true;  // 273 = 0x0111
      table[280] = true;  // 280 = 0x0118
      table[281] = true;  // 281 = 0x0119
      table[282] = true;  // 282 = 0x011A
      table[283] = true;  // 283 = 0x011B
      table[313] = true;  // 313 = 0x0139
      table[314] = true;  // 314 = 0x013A
      table[317] = true;  // 317 = 0x013D
      table[318] = true;  // 318 = 0x013E
      table[321] = true;  // 321 = 0x0141
      table[322] = true;  // 322 = 0x0142
      table[323] = true;  // 323 = 0x0143
      table[324] = true;  // 324 = 0x0144
      table[327] = true;  // 327 = 0x0147
      table[328] = true;  // 328 = 0x0148
      table[336] = true;  // 336 = 0x0150
      table[337] = true;  // 337 = 0x0151
      table[340] = true;  // 340 = 0x0154
      table[341] = true;  // 341 = 0x0155
      table[344] = true;  // 344 = 0x0158
      table[345] = true;  // 345 = 0x0159
      table[346] = true;  // 346 = 0x015A
      table[347] = true;  // 347 = 0x015B     

      table[350] = true;  // 350 = 0x015E
      table[351] = true;  // 351 = 0x015F
      table[352] = true;  // 352 = 0x0160
      table[353] = true;  // 353 = 0x0161
      table[354] = true;  // 354 = 0x0162
      table[355] = true;  // 355 = 0x0163
      table[356] = true;  // 356 = 0x0164
      table[357] = true;  // 357 = 0x0165
      
      table[366] = true;  // 366 = 0x016E
      table[367] = true;  // 367 = 0x016F
      table[368] = true;  // 368 = 0x0170
      table[369] = true;  // 369 = 0x0171

      table[377] = true;  // 377 = 0x0179
      table[378] = true;  // 378 = 0x017A
      table[379] = true;  // 379 = 0x017B
      table[380] = true;  // 380 = 0x017C
      table[381] = true;  // 381 = 0x017D
      table[382] = true;  // 382 = 0x017E            

	  // The last group, 711 to 733, is why the table needs to extend past 382.
	  table[711] = true;  // 711 = 0x02C7
	  table[728] = true;  // 728 = 0x02D8
	  table[729] = true;  // 729 = 0x02D9  
	  table[731] = true;  // 731 = 0x02DB  
	  table[733] = true;  // 733 = 0x02DD
  }
    
    public final boolean accepts(int ch) {   
        // Negative input would throw instead of returning false.
        if (ch < 750 && table[ch])
            return true;
        
        return false;
        
        
    }

}
