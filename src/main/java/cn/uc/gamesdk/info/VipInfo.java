/*
 * Immutable membership record: whether the user is a member, the grade, and the start and end of
 * validity, kept as strings exactly as supplied.
 */
package cn.uc.gamesdk.info;

/**
 * UC会员信息。
 */
public class VipInfo {

	private final boolean vip;
	private final int grade;
	private final String validFrom;
	private final String validTo;

	public VipInfo(boolean vip, int grade, String validFrom, String validTo) {
		this.vip = vip;
		this.grade = grade;
		this.validFrom = validFrom;
		this.validTo = validTo;
	}

	public boolean isVip() { return vip; }
	public int getGrade() { return grade; }
	public String getValidFrom() { return validFrom; }
	public String getValidTo() { return validTo; }
}
