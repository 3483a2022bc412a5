/*
 * Tells the base info screen that the service class is named "LWService".
 */
package com.tordevan.audioglowfs;

import com.dkeesto.graphics.backend.InfoActivityBase;

public class InfoActivity extends InfoActivityBase {

    @Override
    protected final String getServiceClassName() {
        return ("LWService");
    }

}
