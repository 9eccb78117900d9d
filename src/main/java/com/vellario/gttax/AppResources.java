package com.vellario.gttax;

/**
 * Resource ids under other names: each field equals the R value of the same name.
 */
public class AppResources {

    /**
     * View ids, equal to R.id.*.
     */
    public static class ViewIds {
        public static final int et_znjy_step2_address = R.id.et_znjy_step2_address;
        public static final int et_znjy_step2_mz = R.id.et_znjy_step2_mz;
        public static final int et_znjy_step2_name = R.id.et_znjy_step2_name;
        public static final int et_znjy_step2_sfz_number = R.id.et_znjy_step2_sfz_number;
        public static final int llt_item_11_container = R.id.llt_item_11_container;
        public static final int llt_item_22_container = R.id.llt_item_22_container;
        public static final int llt_item_container = R.id.llt_item_container;
        public static final int llt_znjy_step2_gender_container = R.id.llt_znjy_step2_gender_container;
        public static final int llt_znjy_step2_relation_container = R.id.llt_znjy_step2_relation_container;
        public static final int tv_dbyl_step1_delete_item = R.id.tv_dbyl_step1_delete_item;
        public static final int tv_delete_item = R.id.tv_delete_item;
        public static final int tv_znjy_step2_delete_item = R.id.tv_znjy_step2_delete_item;
        public static final int tv_znjy_step2_relation = R.id.tv_znjy_step2_relation;
        public static final int tv_zylr_step_11_delete_item = R.id.tv_zylr_step_11_delete_item;
        public static final int tv_zylr_step_22_delete_item = R.id.tv_zylr_step_22_delete_item;
        public static final int uploadPhotoLL = R.id.uploadPhotoLL;
        public static final int xingbieTV = R.id.xingbieTV;
    }

    /**
     * Attribute arrays of custom views, equal to R.styleable.*.
     */
    public static class AttrStyleable {
        public static final int[] EditTextLinearLayout = R.styleable.EditTextLinearLayout;
        public static final int[] WenJuanLinearLayout = R.styleable.WenJuanLinearLayout;
    }
}
