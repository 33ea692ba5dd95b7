package com.pritevio.boysskinsforminecraft.api;

import h.b_2;
import h.s.d_2;
import h.s.e_2;
import h.s.l;

/**
 * Paths are relative to the base URL of the client these calls are made through.
 */
public interface Api {
    @d_2
    @l("api.php")
    b_2<VerivcodeRlt> vCodeRequest(@h.s.b_2("action") String action,@h.s.b_2("vcode") String vCode);

    @e_2("app.json")
    b_2<Promotion> getPromotionApp();

}
