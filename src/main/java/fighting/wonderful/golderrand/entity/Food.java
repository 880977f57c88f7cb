package fighting.wonderful.golderrand.entity;

import java.io.Serializable;

public class Food implements Serializable {
	private String id;
	private String type;
	private String time;
	private String cover;
	private String title;
	private String content;
	private String rank;
	private String status;
	private String cover_pic;

	public Food(String id, String type, String time, String cover, String title,
				String content, String rank, String status, String cover_pic) {
		this.id = id;
		this.type = type;
		this.time = time;
		this.cover = cover;
		this.title = title;
		this.content = content;
		this.rank = rank;
		this.status = status;
		this.cover_pic = cover_pic;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCover_pic() {
		return cover_pic;
	}
}
