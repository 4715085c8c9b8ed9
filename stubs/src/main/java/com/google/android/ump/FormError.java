// Stand-in for the consent SDK (not served by any registry here): only the members HarmonogramPlus calls.
package com.google.android.ump;

public class FormError {
}
