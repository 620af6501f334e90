/*
 * Serializable holder for a system message: a type string, a long id, an int send target, a
 * receiver, and an int message type. It also holds a title and content, a validity window, and
 * creation and update times as java.util.Date. Each accessor only reads or writes its field.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统消息
 */
public class SystemMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private long id;
	private int send_target;
	private String receiver;
	private int mes_type;
	private String mes_title;
	private String mes_content;
	/**
	 * valid_start and valid_end stay null until set, and nothing here checks that the start comes
	 * before the end.
	 */
	private Date valid_start;
	private Date valid_end;
	private Date create_time;
	/**
	 * Date references are kept and returned as they are, so mutating one through a getter changes
	 * this message.
	 */
	private Date update_time;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSend_target() {
		return send_target;
	}

	public void setSend_target(int send_target) {
		this.send_target = send_target;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getMes_type() {
		return mes_type;
	}

	public void setMes_type(int mes_type) {
		this.mes_type = mes_type;
	}

	public String getMes_title() {
		return mes_title;
	}

	public void setMes_title(String mes_title) {
		this.mes_title = mes_title;
	}

	public String getMes_content() {
		return mes_content;
	}

	public void setMes_content(String mes_content) {
		this.mes_content = mes_content;
	}

	public Date getValid_start() {
		return valid_start;
	}

	public void setValid_start(Date valid_start) {
		this.valid_start = valid_start;
	}

	public Date getValid_end() {
		return valid_end;
	}

	public void setValid_end(Date valid_end) {
		this.valid_end = valid_end;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
}
