/*
 * Handles the confirm button of the plugin prompt by opening the plugin's store page. It can open
 * the page for a result, which the host activity can match against REQUEST_CODE_MARKET.
 */
package com.welveria.qtloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketClickListener implements DialogInterface.OnClickListener {
    final QtLoader qtLoader;
    private final boolean openForResult;

    MarketClickListener(QtLoader qtLoader, boolean openForResult) {
        this.qtLoader = qtLoader;
        this.openForResult = openForResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Uri uri = Uri.parse("market://details?id=ru.iiec.cuteloader");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            if (openForResult) {
                qtLoader.activity.startActivityForResult(goToMarket, QtLoader.REQUEST_CODE_MARKET);
            } else {
                qtLoader.activity.startActivity(goToMarket);
            }
        } catch (Exception e) {
            // If the store page cannot be opened, for example when no app handles the intent, the
            // error is only printed and the dialog just closes.
            e.printStackTrace();
        }
    }
}
