package com.dalrolio

class  FileAttribute{
     /**
      * The name is a fixed 32-byte buffer, and shorter names leave trailing zero bytes.
      */
     var fileName :ByteArray=ByteArray(32)//[32];
     var fileSize :Int=0//unsigned long;
     var readRights :Int=0//unsigned long;
     var writeRights :Int=0//unsigned long;
}
