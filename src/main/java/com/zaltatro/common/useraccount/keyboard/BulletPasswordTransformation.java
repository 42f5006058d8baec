/*
 * Masks password text by giving the view a character sequence that reports the real text's length
 * but returns a bullet at every index, so the field shows one bullet per character typed.
 */
package com.zaltatro.common.useraccount.keyboard;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class BulletPasswordTransformation  extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new BulletCharSequence(source);
    }

    private class BulletCharSequence implements CharSequence {
        private CharSequence source;

        public BulletCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return source.subSequence(start, end);
        }

        @Override
        public char charAt(int index) {
            // The index is ignored, so every position, in range or not, yields the same bullet
            // character.
            return '\u2022';
        }
    }

}
