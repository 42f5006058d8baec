/*
 * Classifies status codes: any code from 10200 through 10299 counts as success.
 */
package com.zaltatro.svapm.core.statistics.cscc;

public class StatusCodes {



    public static boolean isSuccessCode(int lastError) {
        switch (lastError / 100) {
            case 102:
                return true;
        }
        return false;
    }

}
