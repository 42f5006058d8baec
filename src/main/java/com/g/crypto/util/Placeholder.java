/*
 * Empty package-private class that carries only the SdkMark annotation.
 */
package com.g.crypto.util;

import sdk.SdkMark;

@SdkMark(code = 54)
class Placeholder {
}
