/*
 * Extends the wall description from WallInfoImpl with the id of the wall the layout belongs to. In
 * both storage forms the id sits under PN_WALL: as a separate param in config and as an attribute
 * on the element. The object serves as its own WallInfo.
 */
package com.alvotro.vwall;

import com.alvotro.VSDK.I_ParamData;
import com.alvotro.VSDK.I_ParamData.I_Param;
import com.alvotro.VSDK.I_ParamImpl;
import com.alvotro.VSDK.SDKException;
import com.alvotro.VSDK.SDKException.NoValueException;
import com.alvotro.vwall.I_Wall.WallInfo;

public class LayoutInfo extends WallInfoImpl implements I_Wall.I_Layout, VmuxdProtocolConsts 
{
	/**
	 * Stays 0 unless a constructor argument, fromCfg or fromParam sets it.
	 */
	private int mWallID = 0;
	
	public LayoutInfo()
	{
	}
	
	public LayoutInfo(int wallID)
	{
		mWallID = wallID;
	}
	
	@Override
	public String get_ParamName() {
		return PN_WALL;
	}

	@Override
	public int getWallID() {
		return mWallID;
	}

	@Override
	public WallInfo getWallInfo() {
		// Layout and wall data are the same object, so changes through either view affect both.
		return this;
	}

	@Override
	public void toCfg(I_ParamData pdata) throws SDKException {
		pdata.addParam(new I_ParamImpl(PN_WALL, ""+ mWallID));
		super.toCfg(pdata);
	}

	@Override
	public void fromCfg(I_ParamData pdata) throws SDKException, NoValueException {
		// The inherited fields are loaded first; a missing or non-integer PN_WALL then raises
		// NoValueException.
		super.fromCfg(pdata);
		I_Param param = pdata.getParam(PN_WALL);
		if ( param == null ) throw new SDKException.NoValueException(PN_WALL);
		try {
			mWallID = Integer.parseInt(param.getValue());
		} catch (NumberFormatException e) {
			throw new SDKException.NoValueException("non integer value for WALL");
		}
	}

	public I_Param toParam() throws SDKException
	{
		I_Param p = super.toParam();
		p.addAttr(PN_WALL, ""+mWallID);
		return p;
	}

	public void fromParam(I_Param p) throws SDKException
	{
		// The attribute is checked before super.fromParam, so a missing one leaves every field
		// unchanged; a non-integer value is found only after the inherited fields are already
		// loaded.
		if ( !p.hasAttrName(PN_WALL) )
			throw new SDKException.NoValueException("expect layout attribute WALL");
		
		super.fromParam(p);
		try {
			mWallID = Integer.parseInt(p.getAttrValue(PN_WALL));
		} catch (NumberFormatException e) {
			throw new SDKException.NoValueException("non integer value for attribute WALL");
		}
	}
}
