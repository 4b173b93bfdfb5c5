/**
 * 计费结果回调（SmsSender、PayCenter 发起的计费结束时调用）
 */
public interface PayListener {
	/** result 0 成功，其它失败；note 为说明（"返回" 表示用户取消） */
	void chargeResult(int result, String note);

	void saveBuyInfo(String info);
}
