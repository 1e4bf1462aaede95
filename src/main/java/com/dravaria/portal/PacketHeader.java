package com.dravaria.portal;

/**
 * 报文头结构
 */

final class PacketHeader {
  public byte version; // 版本号
  public byte headType; // 包类型
  public byte papOrChap; // 认证属性
  public byte reserved; // reserved
  public short serialNo; // 序列号
  public short reqId; // 请求ID
  public byte[] authenticator; // 认证字段
  public short userPort; // 用户端口号
  public byte errCode; // 错误码
  public byte attrNum; // 属性个数

  /**
   * Defaults are version 2, every other field zero, and a new 4-byte authenticator.
   */
  private void reset() {
    version = 0x02; // 版本号
    headType = 0; // 包类型
    papOrChap = 0; // 认证属性
    reserved = 0; // reserved
    serialNo = 0; // 序列号
    reqId = 0; // 请求ID
    authenticator = new byte[4]; // 认证字段
    userPort = 0; // 用户端口号
    errCode = 0; // 错误码
    attrNum = 0; // 属性个数
  }

  public PacketHeader() {
    reset();
  }

  /**
   * Repeats reset() except for headType. The repeated assignments leave reset's values unchanged.
   */
  public PacketHeader(byte pkt_type) {
    reset();
    version = 0x02; // 版本号
    headType = pkt_type; // 包类型
    papOrChap = 0; // 认证属性
    reserved = 0; // reserved
    serialNo = 0; // 序列号
    reqId = 0; // 请求ID
    authenticator = new byte[4]; // 认证字段
    userPort = 0; // 用户端口号
    errCode = 0; // 错误码
    attrNum = 0; // 属性个数
  }

  // 将已有的PacketHeader初始化，与老的一模一样
  public PacketHeader(PacketHeader headerIn) {
    reset();
    version = headerIn.version; // 版本号
    headType = headerIn.headType; // 包类型
    papOrChap = headerIn.papOrChap; // 认证属性
    reserved = headerIn.reserved; // reserved
    serialNo = headerIn.serialNo; // 序列号
    reqId = headerIn.reqId; // 请求ID
    // Shares the authenticator array with headerIn, so writing its bytes changes both headers.
    authenticator = headerIn.authenticator; // 认证字段
    userPort = headerIn.userPort; // 用户端口号
    errCode = headerIn.errCode; // 错误码
    attrNum = headerIn.attrNum; // 属性个数
  }

  public final String toString() {
    String s = "Header:\n";
    s += "Version: " + version + "  ";
    s += "HeadType: " + headType + "  ";
    s += "PapOrChap " + papOrChap + "  ";
    s += "Rsvd: " + reserved + "  ";
    s += "SerioNo: " + serialNo + "  ";
    s += "ReqId: " + reqId + "  ";
    // No user IP field exists, so this label is always printed empty.
    s += "UserIP:   ";
    s += "UserPort: " + userPort + "  ";
    s += "ErrCode: " + errCode + "  ";
    s += "AttrNum: " + attrNum + "\n";
    return s;
  }
}
