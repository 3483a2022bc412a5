/*
 * Exposes this app's purchase state to other apps through a read-only content provider. query
 * returns one row per Pack with a row index, the SKU and a 0/1 ownership flag, read from a
 * BillingData built in onCreate. Insert, update, delete and getType do nothing and return zero or
 * null.
 */
package com.tordevan.evtarel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import billing.BillingRepository;

import data.BillingData;

import iap.Pack;

import shared.SharedUtils;

public final class PurchasesProvider extends ContentProvider {
    /**
     * Set in onCreate from the application context; query reads its repository for each row.
     */
    public BillingData billingData;

    /**
     * Every row uses this column order: 0 is _ID, 1 is sku and 2 is isPurchased. IAPActivity looks
     * up column positions in this same array.
     */
    public static final String[] columns = new String[] {"_ID", "sku", "isPurchased"};

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        Context applicationContext = context.getApplicationContext();
        this.billingData = new BillingData(applicationContext);
        return true;
    }

    @Override
    public final int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only URIs with this authority and the path purchases match code 1; any other URI reaches
        // the end of the method, and query returns null.
        UriMatcher uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI("com.tordevan.audioglowfs.provider", "purchases", 1);

        switch(uriMatcher.match(uri)) {
            case 1:
                // The capacity of 2 is only an initial size hint; the cursor grows if there are
                // more Pack values.
                MatrixCursor matrixCursor = new MatrixCursor(columns, 2);
                int cursorRow = 0;
                for (Pack sku : Pack.values()) {
                    Object[] objArr = new Object[3];
                    // Pack.ordinal maps to the cursorRow value
                    objArr[0] = cursorRow;
                    objArr[1] = sku.sku;
                    BillingData billingData = this.billingData;
                    // 1 for owned, 0 for not: readers count only an int 1 as purchased.
                    objArr[2] = SharedUtils.isPurchased(sku, (BillingRepository) billingData.repository) ? 1 : 0;
                    cursorRow++;

                    matrixCursor.addRow(objArr);
                }
                return matrixCursor;
        }
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String str, String[] strArr) {
        return 0;
    }
}
