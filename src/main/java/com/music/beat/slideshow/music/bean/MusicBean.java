package com.music.beat.slideshow.music.bean;

/**
 * Bean for one music entry: catalogue metadata plus a nested MusicMaterial that supplies what the
 * list shows and plays. The name, icon, audio URL and duration all come from the material, so the
 * name and icon fields inherited from BaseBean are never read through this type's getters. Beans
 * order by sort_num.
 */
public class MusicBean extends BaseBean implements Comparable<MusicBean> {
    private int g_id;
    private String uniqid;
    private String min_version;
    private String max_version;
    private int update_time;
    private boolean isLocal;
    private int position;

    /**
     * Source of name, icon, audio URL and duration; when null, the strings fall back to "" and the
     * duration to 0.
     */
    private MusicMaterial material;
    private int is_h_banner;
    private int is_m_banner;
    private int is_h_cell;

    // 是否热门
    private int is_hot;
    // 是否最新
    private int is_new;
    private int is_rec;
    private int is_lock;
    private int is_paid;
    private int sort_num;

    public int getG_id() {
        return g_id;
    }

    public int getIs_h_banner() {
        return is_h_banner;
    }

    public int getIs_h_cell() {
        return is_h_cell;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getIs_lock() {
        return is_lock;
    }

    public int getIs_m_banner() {
        return is_m_banner;
    }

    public int getIs_new() {
        return is_new;
    }

    public int getIs_paid() {
        return is_paid;
    }

    public int getIs_rec() {
        return is_rec;
    }

    public MusicMaterial getMaterial() {
        return material;
    }

    public String getMax_version() {
        return max_version;
    }

    public String getMin_version() {
        return min_version;
    }

    public int getPosition() {
        return position;
    }

    public int getSort_num() {
        return sort_num;
    }

    public String getUniqid() {
        return uniqid;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setG_id(int g_id) {
        this.g_id = g_id;
    }

    public void setIs_h_banner(int is_h_banner) {
        this.is_h_banner = is_h_banner;
    }

    public void setIs_h_cell(int is_h_cell) {
        this.is_h_cell = is_h_cell;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    public void setIs_m_banner(int is_m_banner) {
        this.is_m_banner = is_m_banner;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public void setIs_paid(int is_paid) {
        this.is_paid = is_paid;
    }

    public void setIs_rec(int is_rec) {
        this.is_rec = is_rec;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setMaterial(MusicMaterial material) {
        this.material = material;
    }

    public void setMax_version(String max_version) {
        this.max_version = max_version;
    }

    public void setMin_version(String min_version) {
        this.min_version = min_version;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    /**
     * Returns the material's album value, so setIconFileName has no effect on what the adapter
     * loads.
     */
    @Override
    public String getIconFileName() {
        if (material != null) {
            return material.getAlbum();
        }

        return "";
    }

    /**
     * Remote location of the audio; an empty string when no material is attached.
     */
    public String getMusicNetUrl() {
        if (material != null) {
            return material.getData_url();
        }

        return "";
    }

    /**
     * Duration as the material reports it; 0 when no material is attached.
     */
    public int getTime() {
        if (material != null) {
            return material.getTime();
        }

        return 0;
    }

    /**
     * Returns the material's name, so setName on this bean has no effect on what the list shows.
     */
    @Override
    public String getName() {
        if (material != null) {
            return material.getName();
        }

        return "";
    }

    /**
     * Ascending by sort_num: a bean with 3 compared to one with 5 gives 3 - 5 = -2, so it sorts
     * first. A null argument compares as equal.
     */
    @Override
    public int compareTo(MusicBean o) {
        return o != null ? sort_num - o.getSort_num() : 0;
    }
}
