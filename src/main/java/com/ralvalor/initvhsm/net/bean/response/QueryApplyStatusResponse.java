/*
 * Response for flag 0x0011 whose payload is a JSON array of TypeStatus objects, decoded on demand.
 */
package com.ralvalor.initvhsm.net.bean.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvalor.initvhsm.net.bean.TypeStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class QueryApplyStatusResponse extends Response{
    public static final byte[] FLAG = new byte[]{0x00, 0x11};

    private ArrayList<TypeStatus> list;

    @Override
    protected byte[] reallyFlag() {
        return FLAG;
    }

    /**
     * Decodes data afresh with Gson on every call and stores the result in list. data is null
     * until a parse reaches it, so call this after a successful parse.
     */
    public ArrayList<TypeStatus> getTypeStatusList(){
        Gson gson = new Gson();
        list = gson.fromJson(new String(data), (Type) new TypeToken<ArrayList<TypeStatus>>(){}.getType());
        return list;
    }
}
