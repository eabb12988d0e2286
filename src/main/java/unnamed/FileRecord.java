/*
 * Holds a record in one of three forms: a named file with MIME type and payload, a number with a
 * text value, or empty. It converts that record to and from a binary record of type 4. toBytes
 * writes a 6-byte header and id/length/content blocks. The static parse walks the blocks into
 * local variables and chooses a constructor by which values it found. Only the empty form has a
 * public constructor; the other two are reached through parse.
 */
package unnamed;

public final class FileRecord
  extends Record
{
  private String name;
  private String mimeType;
  private byte[] payload;
  /**
   * -1 marks the value as unset; getFormat reports form 2 only for values of 0 or more.
   */
  private int intValue;
  private String textValue;
  
  /**
   * The payload is copied, so later changes to the caller's array do not reach the record.
   */
  private FileRecord(String name, String mimeType, byte[] payload)
  {
    this.name = name;
    this.mimeType = mimeType;
    this.payload = new byte[payload.length];
    System.arraycopy(payload, 0, this.payload, 0, payload.length);
    this.intValue = -1;
    this.textValue = null;
  }
  
  private FileRecord(int intValue, String textValue)
  {
    this.name = null;
    mimeType = null;
    payload = null;
    this.intValue = intValue;
    this.textValue = new String(textValue);
  }
  
  private FileRecord(byte marker)
  {
    this.name = null;
    mimeType = null;
    payload = null;
    this.intValue = -1;
    this.textValue = null;
  }
  
  public FileRecord()
  {
    this((byte)0);
  }
  
  /**
   * The name is tested first. Form 2 needs a non-negative number, and anything else counts as form
   * 3, the empty form.
   */
  public final int getFormat()
  {
    if (name != null) {
      return 1;
    }
    if (intValue >= 0) {
      return 2;
    }
    return 3;
  }
  
  public final String getMimeType()
  {
    if (getFormat() == 1) {
      return mimeType;
    }
    return null;
  }
  
  /**
   * Hands out a fresh copy so callers cannot alter the stored payload; null outside form 1.
   */
  public final byte[] getPayload()
  {
    if (getFormat() == 1)
    {
      byte[] data;
      System.arraycopy(this.payload, 0, data = new byte[this.payload.length], 0, this.payload.length);
      return data;
    }
    return null;
  }
  
  public final int getIntValue()
  {
    if (getFormat() == 2) {
      return intValue;
    }
    return -1;
  }
  
  /**
   * The header is 42, type 4, the platform id, then the length after the first six bytes. Form 1
   * writes blocks 1 (name), 5 (MIME type) and 6 (payload). Form 2 writes block 4 (text) and block
   * 8 holding a 2-byte number. Form 3 is the bare header with length 0.
   */
  public final byte[] toBytes()
  {
    int header = 6;
    if (getFormat() == 1) {
      header += 4 + name.length() + 
      


        4 + mimeType.length() + 
        

        4 + payload.length;
    } else if (getFormat() == 2) {
      // That is 6 header bytes, 4 plus the text for the text block, and 4 plus 2 for the number
      // block. Example: text "ab" gives 12+4+2 = 18 bytes and a length field of 12.
      header = 12 + 4 + textValue.length();
    }
    byte[] block;
    ByteCodec.writeByte(block = new byte[header], 0, 42);
    ByteCodec.writeByte(block, 1, 4);
    ByteCodec.writeShort(block, 2, Platform.getPlatformId());
    ByteCodec.writeShort(block, 4, header - 6);
    if (getFormat() == 1)
    {
      int off = 6;
      ByteCodec.writeShort(block, off, 1);
      ByteCodec.writeShort(block, off + 2, name.length());
      byte[] buffer = ByteCodec.encodeString(name);
      System.arraycopy(buffer, 0, block, off + 4, buffer.length);
      off += 4 + buffer.length;
      
      ByteCodec.writeShort(block, off, 5);
      ByteCodec.writeShort(block, off + 2, mimeType.length());
      buffer = ByteCodec.encodeString(mimeType);
      System.arraycopy(buffer, 0, block, off + 4, buffer.length);
      off += 4 + buffer.length;
      
      ByteCodec.writeShort(block, off, 6);
      ByteCodec.writeShort(block, off + 2, payload.length);
      System.arraycopy(payload, 0, block, off + 4, payload.length);
    }
    else if (getFormat() == 2)
    {
      int off = 6;
      ByteCodec.writeShort(block, off, 4);
      ByteCodec.writeShort(block, off + 2, textValue.length());
      byte[] buffer = ByteCodec.encodeString(textValue);
      System.arraycopy(buffer, 0, block, off + 4, buffer.length);
      off += 4 + buffer.length;
      
      ByteCodec.writeShort(block, off, 8);
      ByteCodec.writeShort(block, off + 2, 2);
      ByteCodec.writeShort(block, off + 4, intValue);
    }
    return block;
  }
  
  /**
   * Blocks are read from offset+6 up to offset+length. Unlike DataRecord.parse, unknown ids are
   * skipped instead of rejected. Ids 4 and 11 both set the text, while 8 and 9 both set the number
   * from the block's first two bytes. A later block with the same id overwrites the earlier value.
   */
  public static Record parse(byte[] recordBuffer, int offset, int length)
  {
    String name = null;
    String mimeType = null;
    byte[] payload = null;
    int intValue = -1;
    String textValue = null;
    
    int pos = offset + 6;
    int max = offset + length;
    byte[] block;
    while (pos < max)
    {
      if ((block = ByteCodec.readBlock(recordBuffer, pos)) == null) {
        throw new RecordException(135, 0, (byte)0);
      }
      switch (ByteCodec.readShort(recordBuffer, pos))
      {
      case 1: 
        name = ByteCodec.decodeString(block);
        break;
      case 4: 
      case 11: 
        textValue = ByteCodec.decodeString(block);
        break;
      case 5: 
        mimeType = ByteCodec.decodeString(block);
        break;
      case 6: 
        payload = block;
        break;
      case 8: 
      case 9: 
        intValue = ByteCodec.readShort(block, 0);
        break;
      }
      // Moves past the 4-byte id and length and the content just read.
      pos = pos + (4 + block.length);
    }
    if ((name == null) && (mimeType == null) && (payload == null) && (intValue == -1)&& (textValue == null)) {
      return new FileRecord();
    }
    if ((name != null) && (mimeType != null) && (payload != null) && (intValue == -1)&& (textValue == null)) {
      return new FileRecord(name, mimeType, payload);
    }
    // The number form does not test the name, so a name found together with a number and a text is
    // not kept.
    if ((mimeType == null) && (payload == null) && (intValue != -1)&& (textValue != null)) {
      return new FileRecord(intValue, textValue);
    }
    // Any other combination throws 135/2; a block readBlock cannot return throws 135/0.
    throw new RecordException(135, 2, (byte)0);
  }
}
