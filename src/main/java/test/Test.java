/*
 * Declares a class whose only state is one private CustomeDialog field.
 */
package test;

import com.example.customedialog.CustomeDialog;

public class Test {

    private CustomeDialog mCustomeDialog;
}
