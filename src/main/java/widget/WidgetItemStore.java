/*
 * Holds a fixed catalogue of 78 widget items, indexed 0 to 77, each pairing a title string
 * resource, a drawable and an enabled flag kept in AppPrefs. loadItems must run first: it fills
 * the items array from the parallel static tables and the saved flags, and every other accessor
 * reads that array, so calls made before it hit null entries. Items 0 and 1 default to enabled,
 * and the rest are unlocked over time, either by a weighted random roll or by choosing among the
 * disabled ones. enableItem records an unlock both in memory and in preferences, and
 * getProgressPercent reports how many of the 76 non-default items are enabled.
 */
package widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garvivo.android.pesonewbattery.R;

public class WidgetItemStore {

    /**
     * Created when the class loads, so getInstance has no lazy setup and never returns null.
     */
    static private WidgetItemStore inst = new WidgetItemStore();

    /**
     * Fallback flag for each item whose preference key has never been written; loadItems reads
     * positions 0 to 77, so only the first two items start enabled.
     */
    private static final boolean[] defaultEnable = new boolean[] {
            true, true,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false
    };

    /**
     * Title resources by item index; the two leading zeros keep positions aligned with imageRes
     * and prefKeys so that item N uses entry N in all three tables.
     */
    private static final int[] titleStrRes = new int[] {
            0,                                  // 使ってないけど0番が1枚目なので
            0,                                  // 使ってないけど1番が2枚目なので
            R.string.widget_item_title01, R.string.widget_item_title02, R.string.widget_item_title03,
            R.string.widget_item_title04, R.string.widget_item_title05, R.string.widget_item_title06,
            R.string.widget_item_title07, R.string.widget_item_title08, R.string.widget_item_title09,
            R.string.widget_item_title10, R.string.widget_item_title11, R.string.widget_item_title12,
            R.string.widget_item_title13, R.string.widget_item_title14, R.string.widget_item_title15,
            R.string.widget_item_title16, R.string.widget_item_title17, R.string.widget_item_title18,
            R.string.widget_item_title19, R.string.widget_item_title20, R.string.widget_item_title21,
            R.string.widget_item_title22, R.string.widget_item_title23, R.string.widget_item_title24,
            R.string.widget_item_title25, R.string.widget_item_title26, R.string.widget_item_title27,
            R.string.widget_item_title28, R.string.widget_item_title29, R.string.widget_item_title30,
            R.string.widget_item_title31, R.string.widget_item_title32, R.string.widget_item_title33,
            R.string.widget_item_title34, R.string.widget_item_title35, R.string.widget_item_title36,
            R.string.widget_item_title37, R.string.widget_item_title38, R.string.widget_item_title39,
            R.string.widget_item_title40, R.string.widget_item_title41, R.string.widget_item_title42,
            R.string.widget_item_title43, R.string.widget_item_title44, R.string.widget_item_title45,
            R.string.widget_item_title46, R.string.widget_item_title47, R.string.widget_item_title48,
            R.string.widget_item_title49, R.string.widget_item_title50, R.string.widget_item_title51,
            R.string.widget_item_title52, R.string.widget_item_title53, R.string.widget_item_title54,
            R.string.widget_item_title55, R.string.widget_item_title56, R.string.widget_item_title57,
            R.string.widget_item_title58, R.string.widget_item_title59, R.string.widget_item_title60,
            R.string.widget_item_title61, R.string.widget_item_title62, R.string.widget_item_title63,
            R.string.widget_item_title64, R.string.widget_item_title65, R.string.widget_item_title66,
            R.string.widget_item_title67, R.string.widget_item_title68, R.string.widget_item_title69,
            R.string.widget_item_title70, R.string.widget_item_title71, R.string.widget_item_title72,
            R.string.widget_item_title73, R.string.widget_item_title74, R.string.widget_item_title75,
            R.string.widget_item_title76
    };

    /**
     * Drawable for each of the 78 items, in the same index order as titleStrRes and prefKeys.
     */
    private static final int[] imageRes = new int[] {
            R.drawable.img_wgt_a_4,
            R.drawable.img_wgt_b_4,
            R.drawable.img_wgt_c_4,
            R.drawable.img_wgt_d_4,
            R.drawable.img_wgt_e_4,
            R.drawable.img_wgt_f_4,
            R.drawable.img_wgt_g_4,
            R.drawable.img_wgt_h_4,
            R.drawable.img_wgt_i_4,
            R.drawable.img_wgt_j_4,
            R.drawable.img_wgt_k_4,
            R.drawable.img_wgt_l_4,
            R.drawable.img_wgt_m_4,
            R.drawable.img_wgt_n_4,
            R.drawable.img_wgt_o_4,
            R.drawable.img_wgt_p_4,
            R.drawable.img_wgt_q_4,
            R.drawable.img_wgt_r_4,
            R.drawable.img_wgt_s_4,
            R.drawable.img_wgt_t_4,
            R.drawable.img_wgt_u_4,
            R.drawable.img_wgt_v_4,
            R.drawable.img_wgt_w_4,
            R.drawable.img_wgt_x_4,
            R.drawable.img_wgt_y_4,
            R.drawable.img_wgt_z_4,
            R.drawable.img_wgt_za_4,
            R.drawable.img_wgt_zb_4,
            R.drawable.img_wgt_zc_4,
            R.drawable.img_wgt_zd_4,
            R.drawable.img_wgt_ze_4,
            R.drawable.img_wgt_zf_4,
            R.drawable.img_wgt_zg_4,
            R.drawable.img_wgt_zh_4,
            R.drawable.img_wgt_zi_4,
            R.drawable.img_wgt_zj_4,
            R.drawable.img_wgt_zk_4,
            R.drawable.img_wgt_zl_4,
            R.drawable.img_wgt_zm_4,
            R.drawable.img_wgt_zn_4,
            R.drawable.img_wgt_zo_4,
            R.drawable.img_wgt_zp_4,
            R.drawable.img_wgt_zq_4,
            R.drawable.img_wgt_zr_4,
            R.drawable.img_wgt_zs_4,
            R.drawable.img_wgt_zt_4,
            R.drawable.img_wgt_zu_4,
            R.drawable.img_wgt_zv_4,
            R.drawable.img_wgt_zw_4,
            R.drawable.img_wgt_zx_4,
            R.drawable.img_wgt_zy_4,
            R.drawable.img_wgt_zz_4,
            R.drawable.img_wgt_zza_4,
            R.drawable.img_wgt_zzb_4,
            R.drawable.img_wgt_zzc_4,
            R.drawable.img_wgt_zzd_4,
            R.drawable.img_wgt_zze_4,
            R.drawable.img_wgt_zzf_4,
            R.drawable.img_wgt_zzg_4,
            R.drawable.img_wgt_zzh_4,
            R.drawable.img_wgt_zzi_4,
            R.drawable.img_wgt_zzj_4,
            R.drawable.img_wgt_zzk_4,
            R.drawable.img_wgt_zzl_4,
            R.drawable.img_wgt_zzm_4,
            R.drawable.img_wgt_zzn_4,
            R.drawable.img_wgt_zzo_4,
            R.drawable.img_wgt_zzp_4,
            R.drawable.img_wgt_zzq_4,
            R.drawable.img_wgt_zzr_4,
            R.drawable.img_wgt_zzs_4,
            R.drawable.img_wgt_zzt_4,
            R.drawable.img_wgt_zzu_4,
            R.drawable.img_wgt_zzv_4,
            R.drawable.img_wgt_zzw_4,
            R.drawable.img_wgt_zzx_4,
            R.drawable.img_wgt_zzy_4,
            R.drawable.img_wgt_zzz_4
    };

    /**
     * Preference key for each item's enabled flag; the key number is the index plus one, so index
     * 0 is stored under enable01 and index 77 under enable78.
     */
    private static final String[] prefKeys = new String[]{
            "pref_widget_item_enable01", "pref_widget_item_enable02", "pref_widget_item_enable03", "pref_widget_item_enable04", "pref_widget_item_enable05",
            "pref_widget_item_enable06", "pref_widget_item_enable07", "pref_widget_item_enable08", "pref_widget_item_enable09", "pref_widget_item_enable10",
            "pref_widget_item_enable11", "pref_widget_item_enable12", "pref_widget_item_enable13", "pref_widget_item_enable14", "pref_widget_item_enable15",
            "pref_widget_item_enable16", "pref_widget_item_enable17", "pref_widget_item_enable18", "pref_widget_item_enable19", "pref_widget_item_enable20",
            "pref_widget_item_enable21", "pref_widget_item_enable22", "pref_widget_item_enable23", "pref_widget_item_enable24", "pref_widget_item_enable25",
            "pref_widget_item_enable26", "pref_widget_item_enable27", "pref_widget_item_enable28", "pref_widget_item_enable29", "pref_widget_item_enable30",
            "pref_widget_item_enable31", "pref_widget_item_enable32", "pref_widget_item_enable33", "pref_widget_item_enable34", "pref_widget_item_enable35",
            "pref_widget_item_enable36", "pref_widget_item_enable37", "pref_widget_item_enable38", "pref_widget_item_enable39", "pref_widget_item_enable40",
            "pref_widget_item_enable41", "pref_widget_item_enable42", "pref_widget_item_enable43", "pref_widget_item_enable44", "pref_widget_item_enable45",
            "pref_widget_item_enable46", "pref_widget_item_enable47", "pref_widget_item_enable48", "pref_widget_item_enable49", "pref_widget_item_enable50",
            "pref_widget_item_enable51", "pref_widget_item_enable52", "pref_widget_item_enable53", "pref_widget_item_enable54", "pref_widget_item_enable55",
            "pref_widget_item_enable56", "pref_widget_item_enable57", "pref_widget_item_enable58", "pref_widget_item_enable59", "pref_widget_item_enable60",
            "pref_widget_item_enable61", "pref_widget_item_enable62", "pref_widget_item_enable63", "pref_widget_item_enable64", "pref_widget_item_enable65",
            "pref_widget_item_enable66", "pref_widget_item_enable67", "pref_widget_item_enable68", "pref_widget_item_enable69", "pref_widget_item_enable70",
            "pref_widget_item_enable71", "pref_widget_item_enable72", "pref_widget_item_enable73", "pref_widget_item_enable74", "pref_widget_item_enable75",
            "pref_widget_item_enable76", "pref_widget_item_enable77", "pref_widget_item_enable78"
    };

    /**
     * Per-index record built by loadItems; the field initial values are always overwritten from
     * the tables at load time.
     */
    private static class WidgetItem {
        public int titleRes = 0;
        public int imageRes = 0;
        public boolean enabled = false;
    }
    /**
     * Entries stay null until loadItems runs; the length must match the 78 iterations used by
     * every loop in this class and the table positions they read.
     */
    private WidgetItem[] items = new WidgetItem[78];

    /**
     * Does no setup; the items array is only filled by loadItems.
     */
    protected WidgetItemStore() {
    }

    /**
     * The lock adds nothing beyond returning the already built instance.
     */
    static synchronized public WidgetItemStore getInstance() {
        return inst;
    }

    // Weighted roll: returns an item index from 2 to 77, or -1 for no hit
    private int rollRandomIndex() {
        // Math.random gives a double in [0, 1), so r is an integer from 0 to 1129 inclusive; each
        // following threshold only takes values not claimed by the ones before it.
        int r = (int)(Math.random()*1130d);
        // Bands: index 2 gets 0 to 20 (21 of 1130 values), index 3 gets 21 to 30 (10), index 4
        // gets 31 to 100 (70, the most likely hit), and each index from 5 to 77 gets 10 values;
        // for example r = 105 falls in 101 to 110 and returns 5.
        if (r <= 20) return 2;
        if (r <= 30) return 3;
        if (r <= 100) return 4;
        if (r <= 110) return 5;
        if (r <= 120) return 6;
        if (r <= 130) return 7;
        if (r <= 140) return 8;
        if (r <= 150) return 9;
        if (r <= 160) return 10;
        if (r <= 170) return 11;
        if (r <= 180) return 12;
        if (r <= 190) return 13;
        if (r <= 200) return 14;
        if (r <= 210) return 15;
        if (r <= 220) return 16;
        if (r <= 230) return 17;
        if (r <= 240) return 18;
        if (r <= 250) return 19;
        if (r <= 260) return 20;
        if (r <= 270) return 21;
        if (r <= 280) return 22;
        if (r <= 290) return 23;
        if (r <= 300) return 24;
        if (r <= 310) return 25;
        if (r <= 320) return 26;
        if (r <= 330) return 27;
        if (r <= 340) return 28;
        if (r <= 350) return 29;
        if (r <= 360) return 30;
        if (r <= 370) return 31;
        if (r <= 380) return 32;
        if (r <= 390) return 33;
        if (r <= 400) return 34;
        if (r <= 410) return 35;
        if (r <= 420) return 36;
        if (r <= 430) return 37;
        if (r <= 440) return 38;
        if (r <= 450) return 39;
        if (r <= 460) return 40;
        if (r <= 470) return 41;
        if (r <= 480) return 42;
        if (r <= 490) return 43;
        if (r <= 500) return 44;
        if (r <= 510) return 45;
        if (r <= 520) return 46;
        if (r <= 530) return 47;
        if (r <= 540) return 48;
        if (r <= 550) return 49;
        if (r <= 560) return 50;
        if (r <= 570) return 51;
        if (r <= 580) return 52;
        if (r <= 590) return 53;
        if (r <= 600) return 54;
        if (r <= 610) return 55;
        if (r <= 620) return 56;
        if (r <= 630) return 57;
        if (r <= 640) return 58;
        if (r <= 650) return 59;
        if (r <= 660) return 60;
        if (r <= 670) return 61;
        if (r <= 680) return 62;
        if (r <= 690) return 63;
        if (r <= 700) return 64;
        if (r <= 710) return 65;
        if (r <= 720) return 66;
        if (r <= 730) return 67;
        if (r <= 740) return 68;
        if (r <= 750) return 69;
        if (r <= 760) return 70;
        if (r <= 770) return 71;
        if (r <= 780) return 72;
        if (r <= 790) return 73;
        if (r <= 800) return 74;
        if (r <= 810) return 75;
        if (r <= 820) return 76;
        if (r <= 830) return 77;
        // Values 831 to 1129, 299 of the 1130, match no band, so about 26 percent of rolls produce
        // no item.
        return -1;
    }

    /**
     * Share of the 76 non-default items (indices 2 to 77) that are enabled, as a rounded whole
     * percent.
     */
    public int getProgressPercent() {
        int enabledCount = 0;
        for (int i = 0; i < 78; i++) {
            if (isEnabled(i)) enabledCount ++;
        }
        enabledCount -= 2;               // 基本２個はエナブルなので除外
        // Dividing by a float avoids integer truncation; for example 40 enabled items give 38 / 76
        // * 100 = 50, and 3 enabled give 1 / 76 * 100, about 1.3, which rounds to 1. The
        // subtraction above assumes items 0 and 1 are enabled, as their defaults make them.
        return Math.round(enabledCount / (float)76 * 100.0f);
    }

    /**
     * Needs loadItems to have run and an index from 0 to 77; otherwise the array access throws.
     */
    public int getImageRes(int index) {
        return items[index].imageRes;
    }

    /**
     * Returns four distinct disabled indices in random order, or null when fewer than five items
     * are disabled; indices 0 and 1 are included if their flags are off.
     */
    public List<Integer> getRandomDisabledIndices() {
        List<Integer> disabledIndices = new ArrayList<>();
        for (int i = 0; i < 78; i++) {
            if (!isEnabled(i)) disabledIndices.add(i);
        }
        if (disabledIndices.size() >= 5) {
            // Shuffling the whole list and then taking its head gives four picks with no repeats.
            Collections.shuffle(disabledIndices);
            List<Integer> picks = new ArrayList<>();
            picks.add(disabledIndices.get(0));
            picks.add(disabledIndices.get(1));
            picks.add(disabledIndices.get(2));
            picks.add(disabledIndices.get(3));
            return  picks;
        }
        // Callers get null here, not an empty list, once four or fewer items remain disabled.
        return null;
    }

    /**
     * Indices 0 and 1 yield 0 here because their titleStrRes entries are 0 rather than a resource
     * id.
     */
    public int getTitleRes(int index) {
        return items[index].titleRes;
    }

    /**
     * Creates fresh records on each call, replacing earlier ones; flags come from preferences, so
     * unlocks made through enableItem survive a reload because it writes them there too.
     */
    public void loadItems() {
        AppPrefs appPrefs = AppPrefs.getInstance();
        for (int i = 0; i < 78; i++) {
            items[i] = new WidgetItem();
            items[i].titleRes = titleStrRes[i];
            items[i].imageRes = imageRes[i];
            // Unsaved keys fall back to defaultEnable, which is how items 0 and 1 start enabled on
            // first run.
            items[i].enabled = appPrefs.getBoolean(prefKeys[i], defaultEnable[i]);
        }
    }

    /**
     * Reads only the cached flag, reflecting the last loadItems plus any later enableItem calls,
     * without consulting preferences.
     */
    public boolean isEnabled(int index) {
        return items[index].enabled;
    }

    /**
     * Returns the rolled index only when that item is still disabled; an empty roll and an already
     * enabled item both give -1, and 0 or 1 are never returned because the roll never produces
     * them.
     */
    public int pickRandomDisabledIndex() {
        int r = rollRandomIndex();
        // rollRandomIndex yields 2 to 77 or -1, so this test separates a hit from a miss.
        if (r >= 2) {
            if (isEnabled(r)) {
                // 当たったがEnabledだったのでチェンジなし
                r = -1;
            }
        }
        else r = -1;
        return r;
    }

    /**
     * Updates memory first and then writes the matching prefKeys entry, so isEnabled and a later
     * loadItems agree; enabling an already enabled item just writes true again.
     */
    public void enableItem(int index) {
        items[index].enabled = true;
        AppPrefs appPrefs = AppPrefs.getInstance();
        appPrefs.putBoolean(prefKeys[index], true);
    }
}
