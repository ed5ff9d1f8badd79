package com.tencent.component.app.common;

import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * A cursor with no rows whose extras are a Bundle of its own that callers may fill.
 */
public class BundleCursor extends MatrixCursor {

    /**
     * Zero columns, so the cursor serves only to carry its extras.
     */
    public BundleCursor() {
        super(new String[0]);
        // getExtras returns this Bundle, so callers can put values into it.
        setExtras(new Bundle());
    }
}
