/*
 * Tests the error registry: fixed texts across the ranges of each driver's error mapping, and
 * SysError's refusal of overlapping code ranges. range() builds an ErrorCallback over [begin, end)
 * whose text names its begin value, so each lookup shows which range answered.
 */
package com.ralvalor.cryptodev.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerError;
import com.ralvalor.cryptodev.driver.koal.KoalError;
import com.ralvalor.cryptodev.driver.skf.SkfError;
import com.ralvalor.cryptodev.driver.xdja.XdjaError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysErrorTest {

    /**
     * Minimal callback over begin to end. Every code in it maps to the text "range " plus begin.
     */
    static ErrorCallback range(int begin, int end) {
        return new ErrorCallback() {
            @Override
            public int getErrorBegin() {
                return begin;
            }

            @Override
            public int getErrorEnd() {
                return end;
            }

            @Override
            public String getComment(int errCode) {
                return "range " + begin;
            }
        };
    }

    @Test
    public void textsOfEveryRangeInChinese() {
        CryptoDevManager manager = CryptoDevManager.getInstance();
        assertEquals("成功", manager.getErrorText(0));
        assertEquals("参数非法", manager.getErrorText(SysError.E_INVALID_ARG));
        assertEquals("数据为空", manager.getErrorText(SysError.E_EMPTY));
        assertEquals("文件不存在", manager.getErrorText(XdjaError.Companion.errorFromXdja(-20)));
        assertEquals("设备不存在!", manager.getErrorText(ChipManagerError.errorFromCM(-10002)));
        assertEquals("PIN不正确", manager.getErrorText(KoalError.errorFromKoal(0x0A000024)));
        assertEquals("PIN incorrect", manager.getErrorText(SkfError.errorFromSKF(0x0A000024)));
        // 5999 is still inside a registered range but 6000 is not. 6000 therefore falls back to
        // the unknown-error text.
        assertTrue(manager.isErrorRegistered(5999));
        assertFalse(manager.isErrorRegistered(6000));
        assertEquals("未知错误", manager.getErrorText(6000));
    }

    @Test
    public void refusesOverlappingRanges() {
        SysError errors = new SysError();
        assertEquals(0, errors.registerError(range(2000, 3000)));
        // Registering an identical range again is accepted with 0, not refused as an overlap.
        assertEquals(0, errors.registerError(range(2000, 3000)));
        // 2999 lies inside [2000, 3000), so this range overlaps and is refused. The next two
        // overlap at 2000 and cover the whole range.
        assertEquals(SysError.E_EXISTS, errors.registerError(range(2999, 3100)));
        assertEquals(SysError.E_EXISTS, errors.registerError(range(1900, 2001)));
        assertEquals(SysError.E_EXISTS, errors.registerError(range(1900, 3100)));
        // Ends are exclusive, so [3000, 3100) touches [2000, 3000) without overlapping and is
        // accepted.
        assertEquals(0, errors.registerError(range(3000, 3100)));
        assertEquals("range 3000", errors.getErrorText(3000));
        // 3000 belongs to the new range and 2999 to the first.
        assertEquals("range 2000", errors.getErrorText(2999));
    }
}
