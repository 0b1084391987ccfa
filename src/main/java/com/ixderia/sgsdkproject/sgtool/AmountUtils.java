package com.ixderia.sgsdkproject.sgtool;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountUtils {

    /** Fen to yuan with two decimals, e.g. "600" gives "6.00"; a non-number throws NumberFormatException. */
    public static String changeF2Y(String fen) {
        return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
