package com.norrenix.activities;

import rs.pink.kliktvlib.KlikTVView;

class LinphoneActivityClosure1x1 implements Runnable {
    final Object outer;
    final KlikTVView kliktv;

    LinphoneActivityClosure1x1(final Object outer, final KlikTVView kliktv) {
        this.outer = outer;
        this.kliktv = kliktv;
    }

    @Override
    public void run() {
        if (this.kliktv != null) {
            this.kliktv.shutDownWithOutFrahment();
        }
    }
}
