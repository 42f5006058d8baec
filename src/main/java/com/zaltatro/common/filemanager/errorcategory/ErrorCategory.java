/*
 * Maps an error code to a category: 1 for code 1, 2 for codes 8 and 10, 3 for codes 12, 14, 15 and
 * 18, 4 for code 17, and 0 for every other code.
 */
package com.zaltatro.common.filemanager.errorcategory;

public class ErrorCategory {
    public static int getCategory(int errorCode) {
        switch(errorCode) {
            case 1: {
                return 1;
            }
            case 8:
            case 10: {
                return 2;
            }
            case 12:
            case 14:
            case 15:
            case 18: {
                return 3;
            }
            case 17: {
                return 4;
            }
            default:
                return 0;
        }
        
    }
}
