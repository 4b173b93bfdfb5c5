/**
 * Loads billing and display settings into static fields from the UTF text resource /bin/sms.txt,
 * so readConfig must run before any field is read. The about text is taken between its start and
 * end markers, and the MIDlet-Version attribute is appended when both exist. A useFreeCode
 * application attribute overrides the file value: "1" sets true, anything else false.
 */
public final class SmsConfig{
	static boolean useFreeCode;
	static int smsNum;
	static String logos[],chargeType="00",chargeNum="00",aboutus,addMenu,addMenuLink,CPID,GAMEID,channelCode;
	static short logoTime[];
	static int logoBgColor[];
	static byte doFeeIndex;

	public static void readConfig(){
		String fileMsg=Tools.readUTFFile("/bin/sms.txt");
		addMenu=Tools.getStrProperty(fileMsg,"addMenu");
		addMenuLink=Tools.getStrProperty(fileMsg,"addMenuLink");
		logos=Tools.getStrArrProperty(fileMsg,"logo");
		logoTime=Tools.getShortArrProperty(fileMsg,"logoTime");
		logoBgColor=Tools.getIntArrProperty(fileMsg,"logoBgColor");
		aboutus=Tools.getSubString(fileMsg,"aboutus:","aboutusEnd");
		String ver=Main.self.getAppProperty("MIDlet-Version");
		if(ver!=null && aboutus!=null){
			aboutus=aboutus+"版本号："+ver;
		}
		useFreeCode=Tools.getBooleanProperty(fileMsg,"useFreeCode");
		String isfree=Main.self.getAppProperty("useFreeCode");
		if(isfree!=null){
			if(isfree.equals("1")){
				useFreeCode=true;
			}else{
				useFreeCode=false;
			}
		}
		smsNum=Tools.getIntProperty(fileMsg,"smsNum");
		CPID=Tools.getStrProperty(fileMsg,"CPID");
		GAMEID=Tools.getStrProperty(fileMsg,"GAMEID");
		channelCode=Tools.getStrProperty(fileMsg,"channelCode");
	}
}
