/*
 * Holds one of three record forms (empty, raw data bytes, or a label with a description) and
 * converts it to and from a binary record. toBytes writes a 10-byte header followed by
 * id/length/content blocks. The static parse checks that header, walks the blocks into local
 * variables, and picks a constructor by which fields it found. The constructors copy their inputs,
 * and getFormat derives the form from which fields are set.
 */
package unnamed;

public final class DataRecord
  extends Record
{
  private byte[] data = null;
  
  private String label = null;
  private String description = null;
  
  /**
   * The marker byte only tells the private constructors apart; none of them reads it.
   */
  private DataRecord(byte marker) {}
  
  public DataRecord()
  {
    this((byte)0);
  }
  
  private DataRecord(byte[] data, byte marker)
  {
    this.data = new byte[data.length];
    System.arraycopy(data, 0, this.data, 0, data.length);
    this.label = null;
    this.description = null;
  }
  
  public DataRecord(byte[] data)
  {
    this(data, (byte)0);
  }
  
  private DataRecord(String label, String description, byte marker)
  {
    this.data = null;
    this.label = new String(label);
    this.description = new String(description);
  }
  
  public DataRecord(String label, String description)
  {
    this(label, description, (byte)0);
  }
  
  /**
   * Returns 1 when nothing is set, 3 when a label is set, otherwise 2. The label is tested before
   * the data.
   */
  public final int getFormat()
  {
    if ((this.data == null) && (this.label == null)) {
      return 1;
    }
    if (this.label != null) {
      return 3;
    }
    return 2;
  }
  
  /**
   * Byte 0 is 42, byte 1 the record type 1, bytes 2-3 the platform id, bytes 4-5 the length after
   * the first six bytes, then a version of 1 from offset 6, and blocks from offset 10. Each block
   * is a 2-byte id, a 2-byte length and its content. Example: 5 data bytes give 10+4+5 = 19 bytes,
   * length field 13, block id 6 at 10, length 5 at 12, data at 14 to 18.
   */
  public final byte[] toBytes()
  {
    int header = 10;
    if (getFormat() == 2) {
      header += 4 + this.data.length;
    } else if (getFormat() == 3) {
      header += 4 + this.label.length() + 4 + this.description.length();
    }
    byte[] buffer = new byte[header];
    ByteCodec.writeByte(buffer, 0, 42);
    ByteCodec.writeByte(buffer, 1, 1);
    ByteCodec.writeShort(buffer, 2, Platform.getPlatformId());
    ByteCodec.writeShort(buffer, 4, header - 6);
    ByteCodec.writeLong(buffer, 6, 1L);
    if (getFormat() == 2)
    {
      ByteCodec.writeShort(buffer, 10, 6);
      ByteCodec.writeShort(buffer, 12, this.data.length);
      System.arraycopy(this.data, 0, buffer, 14, this.data.length);
    }
    else if (getFormat() == 3)
    {
      byte[] labelBytes = ByteCodec.encodeString(this.label);
      ByteCodec.writeShort(buffer, 10, 1);
      ByteCodec.writeShort(buffer, 12, this.label.length());
      System.arraycopy(labelBytes, 0, buffer, 14, labelBytes.length);
      
      // the description is stored packed
      ByteCodec.writeShort(buffer, 10 + 4 + labelBytes.length, 2);
      // The description block follows the label block directly: its id sits at 14 plus the label
      // bytes, its length two bytes later, and its content two bytes after that.
      ByteCodec.writeShort(buffer, 10 + labelBytes.length + 6, this.description.length());
      byte[] descriptionBytes = ByteCodec.encodeString(this.description);
      descriptionBytes = ByteCodec.pack(descriptionBytes);
      System.arraycopy(descriptionBytes, 0, buffer, 10 + labelBytes.length + 8, descriptionBytes.length);
    }
    return buffer;
  }
  
  /**
   * The header must give a size of at least 4 and a version of 1, else RecordException 132/0 is
   * thrown. Blocks are read from offset+10 up to offset+length. A block readBlock cannot return
   * throws 132/1.
   */
  public static Record parse(byte[] recordBuffer, int offset, int length)
  {
    int recordSize = ByteCodec.readShort(recordBuffer, offset + 4);
    if (recordSize < 4) {
      throw new RecordException(132, 0, (byte)0);
    }
    long version = ByteCodec.readLong(recordBuffer, offset + 6);
    if (version != 1L) {
      throw new RecordException(132, 0, (byte)0);
    }
    byte[] data = null;
    String label = null;
    String description = null;
    String comment = null;
    byte[] icon = null;
    int pos = offset + 10;
    int max = offset + length;
    while (pos < max)
    {
      byte[] block;
      if ((block = ByteCodec.readBlock(recordBuffer, pos)) == null) {
        throw new RecordException(132, 1, (byte)0);
      }
      int id = ByteCodec.readShort(recordBuffer, pos);
      

      // Steps over the 4 bytes of id and length plus the content to reach the next block.
      pos += block.length + 4;
      switch (id)
      {
      case 1: 
        label = ByteCodec.decodeString(block);
        break;
      case 2: 
        // Description content goes through pack before decoding, as toBytes also packs it when
        // writing.
        block = ByteCodec.pack(block);
        description = ByteCodec.decodeString(block);
        break;
      case 3: 
        comment = ByteCodec.decodeString(block);
        break;
      case 6: 
        data = block;
        break;
      // Ids 14 and 15 are decoded but the result is dropped. Ids 20 and 23 to 26 are accepted and
      // ignored, and any other unlisted id throws 132/2.
      case 14: 
        ByteCodec.decodeString(block);
        break;
      case 15: 
        ByteCodec.decodeString(block);
        break;
      case 20: 
      case 23: 
      case 24: 
      case 25: 
      case 26: 
        break;
      case 22: 
        icon = block;
        break;
      default: 
        throw new RecordException(132, 2, (byte)0);
      }
    }
    // Only three field combinations yield a record; every other mix falls through to 132/3.
    if ((data == null) && (label == null) && (description == null) && (comment == null) && (icon == null)) {
      return new DataRecord();
    }
    if ((data != null) && (label == null) && (description == null) && (comment == null) && (icon == null)) {
      return new DataRecord(data);
    }
    if ((data == null) && (label != null) && (description != null) && (comment != null) && (icon != null)) {
      return new DataRecord(label, description);
    }
    throw new RecordException(132, 3, (byte)0);
  }
}
