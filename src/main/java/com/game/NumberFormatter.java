package com.game;

import com.badlogic.gdx.math.MathUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Class chứa method format số có thể rất lớn thành dạng ngắn gọn (kiểu 1K, 1M)
 */
public class NumberFormatter {
    /**
     * Mảng chứa các hậu tố (suffixes) tương ứng với các cấp số lớn.
     * "" (rỗng) cho số nhỏ, "K" cho nghìn, "M" cho triệu, "B" cho tỷ,
     * "T" cho nghìn tỷ.
     */
    private static final String[] SUFFIXES = {"", "K", "M", "B", "T"};

    /**
     * Formats a {@link Integer} value into a compact string representation
     * using {@link BigDecimal}, T, B, M, K.
     *
     * @param value The {@link Integer} value to format.
     * @return A compact string representation of the value.
     */
    public static String formatCompact(int value) {
        // Values below 1010 are returned unchanged, and that includes all negative values. For
        // example, 1009 gives "1009" and 1500 gives "1.5K".
        BigDecimal bdValue = new BigDecimal(value);
        // Trường hợp đặc biệt cho số nhỏ hơn 1010
        if (bdValue.compareTo(new BigDecimal("1010")) < 0) {
            // Nếu số quá nhỏ, không cần format, trả về toString trực tiếp
            return bdValue.toBigInteger().toString();
        }

        int suffixIndex = 0;
        BigDecimal divisor = new BigDecimal("1000");

        // Xác định cấp hậu tố bằng logarit cơ số 1000.
        if (bdValue.compareTo(new BigDecimal(Float.MAX_VALUE)) < 0) { // Nếu nhỏ hơn giới hạn của Float
            // Takes the integer part of log base 1000. For example, 999,999 gives 1 and 1,000,000
            // gives 2.
            suffixIndex = (int) MathUtils.log(1000, bdValue.floatValue());
        } else {
            // Đối với các số lớn hơn Float.MAX_VALUE, tính suffixIndex bằng cách chia dần
            // cho 1000 đến khi thương nhỏ hơn 1.
            BigDecimal tempDivisor = BigDecimal.valueOf(Float.MAX_VALUE).multiply(divisor);
            BigDecimal tempValue = bdValue.divide(tempDivisor, MathContext.DECIMAL32);

            while (tempValue.compareTo(BigDecimal.ONE) >= 0) {
                tempValue = tempValue.divide(BigDecimal.valueOf(1000), MathContext.DECIMAL32);
                suffixIndex++;
            }
            suffixIndex += 13;
        }

        // Tính toán giá trị còn lại sau khi đã applied tất cả hậu tố
        BigDecimal finalValue = bdValue.divide(divisor.pow(suffixIndex), MathContext.DECIMAL32);
        // Rounding can reach the next level (999,999 is 999.999K, rounded 1000K), which is then 1M.
        if (finalValue.setScale(2, RoundingMode.HALF_EVEN).compareTo(divisor) >= 0) {
            finalValue = bdValue.divide(divisor.pow(++suffixIndex), MathContext.DECIMAL32);
        }

        String suffix;
        if (suffixIndex < SUFFIXES.length) {
            suffix = SUFFIXES[suffixIndex];
        } else {
            double exponent = suffixIndex - SUFFIXES.length;
            double quotient = exponent / 26;
            double remainder = exponent % 26;
            suffix = "" + (char) (quotient + 'A') + (char) (remainder + 'A');
        }

        // Làm tròn và loại bỏ số 0 ở cuối
        return finalValue.setScale(2, RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString() + suffix;
    }
}
