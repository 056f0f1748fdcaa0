/*
 * Runnable that calls shutDownWithOutFrahment on the given KlikTVView when run, doing nothing if
 * the view is null.
 */
package com.norrenix.activities;

import rs.pink.kliktvlib.KlikTVView;

class KlikTVShutDown implements Runnable {
    final KlikTVView kliktv;

    KlikTVShutDown(final KlikTVView kliktv) {
        this.kliktv = kliktv;
    }

    @Override
    public void run() {
        if (this.kliktv != null) {
            this.kliktv.shutDownWithOutFrahment();
        }
    }
}
