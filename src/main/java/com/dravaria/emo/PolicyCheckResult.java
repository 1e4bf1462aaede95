package com.dravaria.emo;

public interface PolicyCheckResult {
    
    /** 与服务器交互的评估流程执行成功*/
    public static final int EMO_CHECK_RESULT_SUCCESS    = 0;
    /** 防破解校验失败*/
    public static final int EMO_CHECK_ANTICRACK_FAILED  = 1;
    /** 针对root的校验结果*/
    public static final int EMO_CHECK_ANTIROOT_FAILED   = 2;
    /** 服务器没有响应*/
    public static final int EMO_CHECK_NORESPONCE_FAILED   = 3;
    /** EIA版本需要更新*/
    public static final int EMO_CHECK_EIAVERSION_FAILED = 4;
    
    /** 评估失败后对应的动作 - 无*/
    public static final int CHECK_ACTION_NONE = 0;
    /** 评估失败后对应的动作 - 断开vpn业务*/
    public static final int CHECK_ACTION_OFFLINE = 1;
    
    /**
     * 执行处理
     * 
     * @param e 状态码
     * @param action 处理动作
     */
    void emoCallback(int e, int action);

}
