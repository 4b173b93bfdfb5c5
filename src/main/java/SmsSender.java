public final class SmsSender implements Runnable{

	private PayListener smsListener;
	private String cmd=null,tel_number=null;

	private SmsSender(){}
	/**
	 * Sends on a new thread and reports to the listener when done.
	 */
	public final static void charge(String cmd,String tel_number,PayListener smsListener){
		SmsSender send=new SmsSender();
		send.cmd=cmd;
		send.tel_number=tel_number;
		send.smsListener=smsListener;
		(new Thread(send)).start();
	}

	/**
	 * Result 0 means sent, 2 means a SecurityException, 1 means any other failure. A null number
	 * gives no callback.
	 */
	public void run(){
		try{
			Thread.sleep(1000);
			if(tel_number!=null){
				System.out.println("发送"+cmd+"到"+tel_number);
				send(cmd,"sms://"+tel_number);
				smsListener.chargeResult(0,null);
			}
		}catch(SecurityException e){
			e.printStackTrace();
			smsListener.chargeResult(2,null);
		}catch(Exception e){
			e.printStackTrace();
			smsListener.chargeResult(1,null);
		}
	}

	//发送短信方法
	private void send(String cmd,String address) throws Exception{
		javax.wireless.messaging.MessageConnection conn=(javax.wireless.messaging.MessageConnection)javax.microedition.io.Connector.open(address);
		javax.wireless.messaging.TextMessage msg=(javax.wireless.messaging.TextMessage)conn.newMessage("text");
		msg.setPayloadText(cmd);
		// A message that needs no segments is treated as a failure and reported as result 1.
		if(conn.numberOfSegments(msg)<=0){
			conn.close();
			throw new Exception();
		}
		conn.send(msg);
		conn.close();
	}
}
