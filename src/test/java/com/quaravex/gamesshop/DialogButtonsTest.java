package com.quaravex.gamesshop;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import stubs.host.Phone;
import stubs.host.PhoneTest;

/** Pop-up buttons as a person sees them: the dialog theme gives their labels a colour that stands out from their fill. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogButtonsTest extends PhoneTest {
    /** The button as its window draws it: its label stands out from its fill (lightest and darkest pixels apart). */
    private static void assertReadable(Phone phone, String button) {
        View v = phone.find(button);
        assertTrue(phone.describe(), v != null && v.isShown());
        View root = v.getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float darkest = 1, lightest = 0;
        for (int x = at[0]; x < at[0] + v.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + v.getHeight(); y++) {
                float l = Color.luminance(shot.getPixel(x, y));
                darkest = Math.min(darkest, l);
                lightest = Math.max(lightest, l);
            }
        }
        assertTrue(button + ": label and fill " + darkest + " / " + lightest, lightest - darkest > 0.4f);
    }

    @Test
    public void theVoucherDialogsButtonsAreReadable() {
        Phone phone = new Phone().launch().signIn("anna", "anna-pass").tap("Settings");
        phone.tap("Redeem a voucher");
        assertReadable(phone, "Redeem");
        phone.type("#et_voucher_input", "CREDITS-2026-BETA").tap("Redeem");
        assertTrue(phone.describe(), phone.texts().contains("Voucher redeemed"));
        assertReadable(phone, "OK");
    }
}
