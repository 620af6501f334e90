/*
 * Sends one serialized request object per call to a remote server over a new TCP socket and
 * returns the single object read back, turning I/O and class-resolution failures into
 * BridgeException. Most methods follow one cycle: connect, write with ObjectOutputStream, read
 * with ObjectInputStream, then close everything in finally. The port depends on the request group:
 * 5469 for login, register, the connectivity probe, talk and logout; 5470 for the driver search;
 * 5471 for comment requests; 5473 for the rest. On success, login, the probe and talk keep their
 * socket open, hand it to a started background thread registered in ManageClientConServer, and
 * write the user's identity into MainActivity's static fields. Every request method except
 * sendConnect and searchDriverAround stores its socket in the shared field s, so calls on one
 * instance must not overlap.
 */
package org.valleLor.client.main.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.UserControl;
import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.CompanyBean;
import org.valleLor.server.common.ComplaintsBean;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.IntegralBean;
import org.valleLor.server.common.OrderBean;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.VersionBean;
import org.valleLor.server.common.YQMessage;

/**
 * 客户端桥梁
 * **/
public class BridgeClient {
	/**
	 * Read once at class load from the system property valleLor.server.ip, with the literal
	 * default used when the property is unset; every method connects to this host.
	 */
	private static final String IP = System.getProperty("valleLor.server.ip", "203.0.113.19");
	/**
	 * Socket of the latest request made through this instance; each request method except
	 * sendConnect and searchDriverAround replaces it, and after a successful login or talk request
	 * it is the socket the background thread now uses.
	 */
	public Socket s;
	/**
	 * Opened by sendConnect; on a non-empty reply it stays open and is handed to the
	 * ClientConServerThread started there.
	 */
	public Socket sConnect;
	/**
	 * Passed to the threads started on successful login, probe or talk; it is null when the
	 * no-argument constructor was used.
	 */
	private Context context;
	/**
	 * Milliseconds; used as the connect timeout by every method but searchDriverAround, and as the
	 * read timeout (setSoTimeout) by every method but goTalkInfo and searchDriverAround.
	 */
	public static final int CONNECT_TIMEOUT = 10000; 		
	/**
	 * Applied only by searchDriverAround; with both values at 10000 a request can wait up to 10 s
	 * to connect and then up to 10 s for each blocking read.
	 */
	public static final int READ_TIMEOUT = 10000; 		

	/**
	 * Leaves context null, so any thread started from this instance receives a null Context.
	 */
	public BridgeClient() {
	}
	
	public BridgeClient(Context context)
	{
		this.context = context;
	}
	/**
	 * 登录验证请求
	 * @throws BridgeException 
	 * **/			
	public YQMessage sendLoginInfo(Object o) throws BridgeException {
		// No finally block closes this socket, because on a successful login it must stay open for
		// the background thread; only the failure paths and a non-"1" reply close it.
		try {
			s = new Socket();
			try
			{
			// The read timeout is set before connecting so readObject below waits at most 10 s; a
			// read timeout is a SocketTimeoutException, which is an IOException and is mapped by
			// the outer catch.
			s.setSoTimeout(CONNECT_TIMEOUT);
			// Only a connect timeout is caught here and rethrown as BridgeException with its
			// message; other connect failures reach the outer IOException handler.
			s.connect(new InetSocketAddress(IP,5469), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// 与服务器端交流
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(o);
			// Built only after the request is written, because the ObjectInputStream constructor
			// blocks reading the server's stream header, and that header must arrive within the
			// read timeout.
			ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
			YQMessage ms = (YQMessage) ois.readObject();
			// Type "1" takes the success path; any other value closes the socket, and the reply is
			// still returned so the caller can inspect it.
			if (ms.getType().equals("1")) {
				// The old thread and cache are dropped before the static identity is overwritten,
				// because removal is keyed by the current value of MainActivity.myInfo; doing it
				// afterwards would look up the new name instead.
				ManageClientConServer.removeClientConServerThread(MainActivity.myInfo);
				ManageClientConServer.removeAllCache();
				MainActivity.myInfo = ms.getSender();
				MainActivity.myInfoId = ms.getSenderId();
				UserControl.addUser(Constants.userId, ms.getSenderId());
				// myInfoType is set to "2" on every successful login, whatever the reply holds.
				MainActivity.myInfoType = "2";
				// From here the thread uses the open socket and this method no longer closes it;
				// registering the thread under the sender name is what lets a later login find and
				// remove it.
				ClientConServerThread ccst = new ClientConServerThread(context,s);
				ccst.start();
				ManageClientConServer.addClientConServerThread(ms.getSender(), ccst);
			} else {
				s.close();
			}
			return ms;
		} catch (IOException e) {
			// The socket is closed through closeQuietly so that a failing close cannot replace the
			// BridgeException thrown next.
			closeQuietly(s);
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			closeQuietly(s);
			throw new BridgeException(e.getMessage());
		}
	}
	/**
	 * 注册请求
	 * 
	 * @throws BridgeException 
	 * **/	
	public String sendRegisterInfo(Object o) throws BridgeException {
		// A short-lived exchange: the reply's type string is returned, and the streams and socket
		// are closed in finally on every path.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5469), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(o);
			ois = new ObjectInputStream(s.getInputStream());
			YQMessage ms = (YQMessage) ois.readObject();
			// The finally block still runs and closes the connection before this value reaches the
			// caller.
			return ms.getType();
		} catch (IOException e) {
				throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			// A failure while closing is logged and rethrown as BridgeException, which replaces
			// the returned value or any exception already in flight.
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new BridgeException(e.getMessage());
			}
		}
		
	}

	/**
	 * 客户端请求判断连接服务器是否成功
	 * **/
	public boolean sendConnect() throws BridgeException {
		
		// Becomes true only when the server answers the probe with a non-empty account string;
		// that socket is then kept open for a ClientConServerThread.
		boolean b = false;
		try {
			sConnect = new Socket();
			try
			{
			sConnect.setSoTimeout(CONNECT_TIMEOUT);
			sConnect.connect(new InetSocketAddress(IP,5469), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// 与服务器端交流
			ObjectOutputStream oos = new ObjectOutputStream(sConnect.getOutputStream());
			// The request is a plain String rather than a bean, and the reply is cast to String; a
			// reply of any other type raises ClassCastException, which no catch here handles.
			String temp = "temp";
			oos.writeObject(temp);
			ObjectInputStream ois = new ObjectInputStream(sConnect.getInputStream());
			String temp_account = (String) ois.readObject();
			// 判断是否验证账户成功
			if (!temp_account.equals("")) {
				// Only myInfo is updated here; myInfoId and myInfoType keep their previous values,
				// unlike in sendLoginInfo.
				MainActivity.myInfo = temp_account;
				ClientConServerThread ccst = new ClientConServerThread(context,sConnect);
				ccst.start();
				ManageClientConServer.addClientConServerThread(temp_account, ccst);
				b = true;
			} else {
				b = false;
				// An empty account string closes the probe socket, and the method returns false.
				sConnect.close();
			}
		} catch (IOException e) {
			closeQuietly(sConnect);
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			closeQuietly(sConnect);
			throw new BridgeException(e.getMessage());
		}
		return b;
	}
	/**
	 * 客户端向服务器进行查询指定距离司机
	 * **/	
	public List<DriverBean> searchDriverAround(DriverBean searchBean) {
		// Starts as an empty list, so the method returns an empty list, not null, when connecting,
		// writing, reading or deserializing fails; it declares no checked exception and only logs
		// those failures.
		List<DriverBean> driverList = new ArrayList<DriverBean>();
		ObjectOutputStream out = null;
		ObjectInputStream in = null;
		// A local socket is used, so this call leaves the field s untouched.
		Socket s=new Socket();
		try {
			s.setSoTimeout(READ_TIMEOUT);
			// Port 5470 with a literal 10000 ms connect timeout; READ_TIMEOUT, set just above,
			// limits the wait for the reply.
			s.connect(new InetSocketAddress(IP,5470), 10000); 
			out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(searchBean);
			in = new ObjectInputStream(s.getInputStream());
			driverList = (List<DriverBean>) in.readObject();
		} catch (SocketTimeoutException e) {
			// A connect or read timeout is only logged, and the list assigned before the failure,
			// normally the empty one, is returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally
		{
			// Close errors are also only logged, so they never change the result.
			try {
				if(out!=null){
					out.close();
				}
				if(in!=null){
					in.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return driverList;
	}
	/**
	 * 查询司机评价详情
	 * **/		
	public ArrayList<AppraisalBean> queryCommDetail(String uid)
			throws BridgeException {
		// Each port-5471 request sends a one-element DriverBean list and differs only in the type
		// string: "driverDetail" here, "addComment" and "checkComment" in the methods below.
		List<DriverBean> driverList = null;
		ArrayList<AppraisalBean> driverBean = null;
		
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			
			// 与服务器端交流
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5471), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			driverList = new ArrayList<DriverBean>();
			DriverBean driverBeans = new DriverBean();
			driverBeans.setUid(uid);
			driverBeans.setType("driverDetail");
			driverList.add(driverBeans);
			oos.writeObject(driverList);
			ois = new ObjectInputStream(s.getInputStream());
			// Unchecked cast: a reply that is not an ArrayList raises ClassCastException, while
			// the element types are not checked until the caller reads them.
			driverBean = (ArrayList<AppraisalBean>)ois.readObject();
		} catch (IOException e) {
				throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				// If closing fails the method returns null; because this return sits in finally,
				// it also discards any BridgeException thrown from the try or catch blocks.
				return null;
			}
		}
        return driverBean;
	}	
	/**
	 * 客户顾客请求建立与服务器的连接
	 * 
	 * @throws BridgeException 
	 * **/	
	public YQMessage goTalkInfo(Object o) throws BridgeException {
		// Follows sendLoginInfo but starts a ClientTalkThread registered through addClientThread,
		// and does not overwrite an identity that is already set.
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			// No setSoTimeout call comes before this connect, so readObject below has no read
			// timeout and waits until the server replies or the connection fails.
			s.connect(new InetSocketAddress(IP,5469), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(o);
			ObjectInputStream ois = new ObjectInputStream(s.getInputStream());
			YQMessage ms = (YQMessage) ois.readObject();

			// Type "1" keeps the socket open for the talk thread; any other reply closes it.
			if (ms.getType().equals("1")) {
				// 保存顾客的信息（昵称、账号）
				if (MainActivity.myInfo == null
						|| "".equals(MainActivity.myInfo)) {
					// myInfo and myInfoId come from the reply only when null or empty, so an
					// earlier identity wins. With myInfo already "userA", a reply from sender
					// "userB" leaves it "userA", while the thread is still registered under
					// "userB".
					MainActivity.myInfo = ms.getSender();
				}
				if (MainActivity.myInfoId == null
						|| "".equals(MainActivity.myInfoId)) {
					MainActivity.myInfoId = ms.getSenderId();
				}
				ClientTalkThread ccst = new ClientTalkThread(context,s);
				ccst.start();
				ManageClientConServer
						.addClientThread(ms.getSender(), ccst);
			} else {
				s.close();
			}
			return ms;
		} catch (IOException e) {
			closeQuietly(s);
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			closeQuietly(s);
			throw new BridgeException(e.getMessage());
		} 

	}
	/**
	 * 添加评论
	 * 
	 * @param customer(客户ID),
				driver（被评论者ID）,
				order_id（订单ID）,
				content（评论内容）,
				comentsType（评论类型）
			* @throws BridgeException 
	 * **/		
	public boolean addComments(String customer, String driver, String order_id,
			String content, String comentsType) throws BridgeException {
		// Holds the server's Boolean reply; a null reply fails when it is unboxed and a
		// non-Boolean reply fails at the cast, so neither one yields false.
		boolean flag = false;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			// 与服务器端交流
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5471), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// create object
			oos = new ObjectOutputStream(s.getOutputStream());
			// The five arguments travel in one DriverBean tagged "addComment": driver becomes uid,
			// customer becomes customerId, and the content, order id and comment type go in their
			// own fields.
			List<DriverBean> drivers = new ArrayList<DriverBean>();
			DriverBean bean = new DriverBean();
			bean.setContent(content);
			bean.setCustomerId(customer);
			bean.setOrderId(order_id);
			bean.setUid(driver);
			bean.setType("addComment");
			bean.setCommentType(comentsType);
			drivers.add(bean);
			oos.writeObject(drivers);
			ois = new ObjectInputStream(s.getInputStream());
			flag = (Boolean)ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				// A close failure is rethrown, replacing the result or any earlier exception.
				throw new BridgeException(e.getMessage());
			}
		}
		
		return flag;
	}
	/**
	 * 客户注消请求发送
	 * @throws BridgeException 
	 * **/	
	@SuppressWarnings("finally")
	public boolean loginOut(Object o) throws BridgeException {

		// Stays false unless the reply arrives with a type of exactly "1".
		boolean flag = false;

		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5469), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(o);
			ois = new ObjectInputStream(s.getInputStream());
			YQMessage ms = null;
			ms = (YQMessage) ois.readObject();
			// A null reply, an empty type, "2" or any other value all leave flag false; the
			// else-if only sets that same default again for an empty type and "2".
			if (ms != null) {
				if (!TextUtils.isEmpty(ms.getType())
						&& ms.getType().equals("1")) {
					flag = true;
				} else if (TextUtils.isEmpty(ms.getType())||ms.getType().equals("2")) {
					flag = false;
				}
			}
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				// A close failure returns false from finally, overriding both a true result and
				// any BridgeException raised above.
				return false;
			}
			
		}
		return flag;
	}
	/**
	 * 客户向服务器发送查询评价信息
	 * **/		
	public boolean checkComments(String customer, String qrCode, String orderId)throws BridgeException{
		// Uses the same one-element DriverBean list as addComments, tagged "checkComment", and
		// carries the QR code and order id instead of content.
		boolean flag = false;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			// 与服务器端交流
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5471), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// create object
			oos = new ObjectOutputStream(s.getOutputStream());
			List<DriverBean> drivers = new ArrayList<DriverBean>();
			DriverBean bean = new DriverBean();
			bean.setCustomerId(customer);
			bean.setQrcode(qrCode);
			bean.setOrderId(orderId);
			bean.setType("checkComment");
			drivers.add(bean);
			oos.writeObject(drivers);
			ois = new ObjectInputStream(s.getInputStream());
			flag = (Boolean)ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			// Only the input stream and the socket are closed explicitly; closing the socket also
			// closes its output stream.
			try {
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		return flag;
	}
	/**
	 * 发送预约
	 * **/		
	public boolean addbespeakInfo(BespeakBean bespeakBean) throws BridgeException {
		// From here on every method sends to port 5473 and differs only in the object it writes
		// and the type it casts the reply to; a reply of the wrong type raises ClassCastException,
		// which is not caught.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		boolean result = false;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(bespeakBean);
			ois = new ObjectInputStream(s.getInputStream());
			// The Boolean is unboxed into result, and the finally block closes everything before
			// result is returned.
			result = (Boolean)ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		return result;
	}
	/**
	 * 获取预约列表
	 * **/		
	@SuppressWarnings("unchecked")
	public List<BespeakBean> queryBespeakList(Object ms)
			throws BridgeException {
		// The caller's object is sent unchanged and the list is returned as read; if the server
		// sends null, null is returned.
		List<BespeakBean> bespeakList = null;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// 与服务器端交流
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(ms);
			ois = new ObjectInputStream(s.getInputStream());
			bespeakList = (List<BespeakBean>) ois.readObject();
			
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		return bespeakList;
	}
	/**
	 * 取消预约
	 * **/		
	@SuppressWarnings("finally")
	public boolean rejectbespeakInfo(BespeakBean bespeakBean) throws BridgeException {
		// Uses the same exchange as addbespeakInfo, writing a BespeakBean to the same port, so
		// only the bean's contents set the two requests apart.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		boolean result = false;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			// 与服务器端交流
			oos.writeObject(bespeakBean);
			ois = new ObjectInputStream(s.getInputStream());
			result = (Boolean)ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		}catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		}finally
		{
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Returning false from finally on a close error also drops any BridgeException
				// raised above, so callers see false instead of an exception.
				return false;
			}
		}
		return result;
	}
	/**
	 * 发布租约
	 * **/		
	public ClientLeaseBean publishLease(ClientLeaseBean clientLease) throws BridgeException {

		// 连接服务器
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		// Holds the ClientLeaseBean the server sends back, or null if it sends null.
		ClientLeaseBean leases =null;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			// 与服务器端交流
			oos.writeObject(clientLease);
			ois = new ObjectInputStream(s.getInputStream());
			leases = (ClientLeaseBean)ois.readObject();
			
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}

		return leases;
	}
	/**
	 * 取消发布租约
	 * **/	
	public ClientLeaseBean cancelLease(ClientLeaseBean clientLease) throws BridgeException {

		// 连接服务器
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		// The exchange matches publishLease; the two differ only in what the caller puts into
		// clientLease.
		ClientLeaseBean leases =null;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}

			oos = new ObjectOutputStream(s.getOutputStream());
			// 与服务器端交流
			oos.writeObject(clientLease);
			ois = new ObjectInputStream(s.getInputStream());
			leases = (ClientLeaseBean)ois.readObject();
			
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}

		return leases;
	}
	/**
	 * 租约清单
	 * **/			
	public List<ClientLeaseBean> queryLeaseList(long customer_id)
			throws BridgeException {
		List<ClientLeaseBean> leases = null;
		
		// The request bean is built here with type "51" and the customer id, so callers pass only
		// the id; the reply is cast unchecked to a list of leases.
		ClientLeaseBean clientLeaseBean = new ClientLeaseBean();
		clientLeaseBean.setType("51");
		clientLeaseBean.setCustomer_id(customer_id);
		// 连接服务器
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}

			oos = new ObjectOutputStream(s.getOutputStream());
			// 与服务器端交流
			oos.writeObject(clientLeaseBean);
			ois = new ObjectInputStream(s.getInputStream());
			leases = (List<ClientLeaseBean>) ois.readObject();
			
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		
		return leases;
	}
	/**
	 * 删除租约
	 * **/			
	public boolean deleteALease(ClientLeaseBean clientLease) throws BridgeException {
		// The reply is read as a Boolean, whereas publishLease and cancelLease read back a bean
		// from the same port.
		boolean result = false;
		// 连接服务器
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}

			oos = new ObjectOutputStream(s.getOutputStream());
			// 与服务器端交流
			oos.writeObject(clientLease);
			ois = new ObjectInputStream(s.getInputStream());
			result = (Boolean)ois.readObject();
			
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		
		return result;
	}
	/**
	 * 添加投诉内容
	 * **/			
	public boolean addComplaintContent(ComplaintsBean complaintsBean)
			throws BridgeException {
		// One request and one Boolean reply; every failure, including a failed close, becomes
		// BridgeException.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		boolean result = false;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// 与服务器端交流
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(complaintsBean);
			ois = new ObjectInputStream(s.getInputStream());
			result = (Boolean)ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		return result;
	}
	/**
	 * 查询离线消息
	 * **/		
	public String checkOffLineMes(BespeakBean rejectbespeakBean)
			throws BridgeException {
		// The reply is cast to String; failures are logged and then rethrown as BridgeException.
		String result = null;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// 与服务器端交流

			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(rejectbespeakBean);
			ois = new ObjectInputStream(s.getInputStream());
			result = (String) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new BridgeException(e.getMessage());
			}
		}
		return result;
	}
	/**
	 * 积分查询
	 * 
	 * @throws BridgeException 
	 * **/			
	public IntegralBean checkIntegralQuery(IntegralBean rejectbespeakBean)
			throws BridgeException {
		// The IntegralBean is sent as given, and the IntegralBean read back is returned.
		IntegralBean result = null;
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// 与服务器端交流

			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(rejectbespeakBean);
			ois = new ObjectInputStream(s.getInputStream());
			result = (IntegralBean) ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		return result;
	}
	/**
	 * 删除预约
	 * 
	 * @throws BridgeException 
	 * **/		
	@SuppressWarnings("finally")
	public boolean deletebespeakInfo(BespeakBean bespeakBean) throws BridgeException {
		// Unlike rejectbespeakInfo, a close failure here is rethrown rather than turned into
		// false.
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		boolean result = false;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			// 与服务器端交流
			oos.writeObject(bespeakBean);
			ois = new ObjectInputStream(s.getInputStream());
			result = (Boolean) ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				throw new BridgeException(e.getMessage());
			}
		}
		return result;
	}
	/**
	 * 获取所以订单信息
	 * 
	 * @throws BridgeException 
	 * **/			
	@SuppressWarnings("finally")
	public List<OrderBean> getOrderList(OrderBean orderBean) throws BridgeException {
		// The order list is read back unchecked; a close failure returns null from finally,
		// discarding both the list and any pending BridgeException.
		List<OrderBean> kbnBean = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		try {
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			oos.writeObject(orderBean);
			ois = new ObjectInputStream(s.getInputStream());
			kbnBean = (List<OrderBean>) ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return kbnBean;
	}
	/**
	 * Sends the OrderBean on port 5473 and reads back a Boolean; a close failure returns false
	 * from finally, which also drops any pending BridgeException.
	 */
	@SuppressWarnings("finally")
	public boolean deleteOrderinfo(OrderBean bespeakBean) throws BridgeException {
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		boolean result = false;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			oos = new ObjectOutputStream(s.getOutputStream());
			// 与服务器端交流
			oos.writeObject(bespeakBean);
			ois = new ObjectInputStream(s.getInputStream());
			result = (Boolean) ois.readObject();
		} catch (IOException e) {
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(oos!=null){
					oos.close();
				}
				if(ois!=null){
					ois.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return result;
	}
	/**
	 * Sends a VersionBean and returns the VersionBean read back; failures are logged before being
	 * rethrown, and a close failure becomes BridgeException.
	 */
	@SuppressWarnings("finally")
	public VersionBean checkUpdateAPK(VersionBean mes)throws BridgeException{
		VersionBean mess = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}
			// 与服务器端交流
			
			oos = new ObjectOutputStream(s.getOutputStream());
			// Here the input stream is built before the request is written, so its constructor
			// must receive the server's stream header, within the read timeout, before anything is
			// sent.
			ois = new ObjectInputStream(s.getInputStream());
			oos.writeObject(mes);
			mess = (VersionBean) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(ois!=null){
					ois.close();
				}
				if(oos!=null){
					oos.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new BridgeException(e.getMessage());
			}
		}
		return mess;
	}
	/**
	 * Returns the list of SystemMessage read for the given request; like checkUpdateAPK it opens
	 * the input stream before writing, and logs every failure before rethrowing it.
	 */
	@SuppressWarnings({"unchecked", "finally"})
	public List<SystemMessage> checkSystemMessage(SystemMessage mes)throws BridgeException{
		List<SystemMessage> message = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}

			oos = new ObjectOutputStream(s.getOutputStream());
			ois = new ObjectInputStream(s.getInputStream());
			oos.writeObject(mes);
			message = (List<SystemMessage>) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(ois!=null){
					ois.close();
				}
				if(oos!=null){
					oos.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new BridgeException(e.getMessage());
			}
		}
		return message;
	}
	
	/**
	 * 查询所有公司
	 * 
	 * @throws BridgeException 
	 * **/
	@SuppressWarnings({"unchecked", "finally"})
	public List<CompanyBean> queryAllCompany(CompanyBean company) throws BridgeException {
		// Uses the same input-before-output order as checkUpdateAPK; the reply list is cast
		// unchecked, so wrong element types surface only when the caller reads them.
		List<CompanyBean> bespeakList = null;
		ObjectInputStream ois = null;
		ObjectOutputStream oos = null;
		try {
			// 连接服务器
			s = new Socket();
			try
			{
			s.setSoTimeout(CONNECT_TIMEOUT);
			s.connect(new InetSocketAddress(IP,5473), CONNECT_TIMEOUT); 
			}catch(SocketTimeoutException e)
			{
				throw new BridgeException(e.getMessage());
			}

			oos = new ObjectOutputStream(s.getOutputStream());
			ois = new ObjectInputStream(s.getInputStream());
			oos.writeObject(company);
			bespeakList = (List<CompanyBean>) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new BridgeException(e.getMessage());
		} finally {
			try {
				if(ois!=null){
					ois.close();
				}
				if(oos!=null){
					oos.close();
				}
				if(s!=null){
					s.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw new BridgeException(e.getMessage());
			}
		}
		return bespeakList;
	}

	/**
	 * 关闭未交给通讯线程的套接字
	 * **/
	private static void closeQuietly(Socket socket) {
		// Close errors are only logged so that the caller's BridgeException is the one that
		// propagates; every caller passes a socket it has already assigned, so it is never null
		// here.
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
