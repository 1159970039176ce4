/*
 * Builds a product view from a nested server JSON record. The "arrayModel"."image" list is
 * required; merchant details come from "oneModel"."shangJia", brand and category from
 * "oneModel"."pinPai" and "oneModel"."pinLei", and price and intro from "one". Every other key is
 * read in its own try, so a missing one only leaves that field null or 0. hashCode goes by uuid.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 商品的详情

public class ProductInformation implements Serializable
{
	private static final long serialVersionUID = 4570319933313535055L;
	private String name;// 商家的名字
	private String shangNo;// 商家编号
	private String pinPaiName;// 品牌的名字
	private String pinPaiUuid;// 品牌的id
	private String pinLeiName;// 品类的名字
	private String pinLerUuid;// 品类的id
	private String productUuid;// 商品的id
	private String[] shangPinLei;// 商家的 品类字符串
	private String[] shangPinPai;// 商家的 品牌字符串
	private String[] image;// 商品的图片
	private String uuid;
	/**
	 * Whole-number amount: "one"."jiner" divided by 100.
	 */
	private int jiane;
	private String jianJie;
	/**
	 * Read from "oneModel"."suoLueTu".
	 */
	private String suoLueTu;
	/**
	 * parseJSONObject does not fill this field.
	 */
	private ShangJia shangjia;
	/**
	 * The same "one"."jiner" value kept as the unconverted string.
	 */
	private String jine;

	/**
	 * Returns null when "arrayModel"."image" is missing. Other keys are each optional.
	 */
	public static ProductInformation parseJSONObject(JSONObject json)
	{
		ProductInformation prod = null;
		try
		{
			json.getString("arrayUser");
		} catch (JSONException e)
		{
		}
		JSONArray jsonArray;
		try
		{
			// If the image list is missing the method returns null at once, discarding the object
			// just created, so every later step can assume prod is non-null.
			jsonArray = json.getJSONObject("arrayModel").getJSONArray("image");
			prod = new ProductInformation();
			String[] str = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++)
			{
				str[i] = jsonArray.getString(i);
			}
			prod.setImage(str);
		} catch (JSONException e)
		{
			return null;
		}

		String name;
		try
		{
			// The merchant's name goes into name, and the merchant's uuid below goes into shangNo.
			name = json.getJSONObject("oneModel").getJSONObject("shangJia")
					.getJSONObject("one").getString("name");
			if (name != null)
			{
				prod.setName(name);
			}

		} catch (JSONException e2)
		{

		}
		String srt;
		try
		{
			srt = json.getJSONObject("oneModel").getString("suoLueTu");
			if (srt != null)
			{
				prod.setSuoLueTu(srt);
			}
		} catch (JSONException e2)
		{
			e2.printStackTrace();
		}
		String uuid;

		try
		{
			uuid = json.getJSONObject("oneModel").getJSONObject("shangJia")
					.getString("uuid");
			if (uuid != null)
			{
				prod.setShangNo(uuid);
			}

		} catch (JSONException e2)
		{

		}
		JSONArray jsonarr;
		try
		{
			// Copies the merchant's brand list into a String[] in order; the category list below
			// is copied the same way into shangPinLei.
			jsonarr = json.getJSONObject("oneModel").getJSONObject("shangJia")
					.getJSONObject("arrayModel").getJSONArray("pinPai");
			String[] str = new String[jsonarr.length()];
			for (int i = 0; i < jsonarr.length(); i++)
			{
				if ((String) jsonarr.get(i) != null)
					str[i] = (String) jsonarr.get(i);
			}
			prod.setShangPinPai(str);
		} catch (JSONException e1)
		{

		}
		try
		{
			jsonarr = json.getJSONObject("oneModel").getJSONObject("shangJia")
					.getJSONObject("arrayModel").getJSONArray("pinLei");
			String[] str = new String[jsonarr.length()];
			for (int i = 0; i < jsonarr.length(); i++)
			{
				if ((String) jsonarr.get(i) != null)
					str[i] = (String) jsonarr.get(i);
			}
			prod.setShangPinLei(str);
		} catch (JSONException e1)
		{

		}
		try
		{
			// Brand name and uuid are read separately, so one can be set without the other.
			name = json.getJSONObject("oneModel").getJSONObject("pinPai")
					.getJSONObject("one").getString("name");
			if (name != null)
			{
				prod.setPinPaiName(name);
			}

		} catch (JSONException e2)
		{

		}
		try
		{
			uuid = json.getJSONObject("oneModel").getJSONObject("pinPai")
					.getString("uuid");
			if (uuid != null)
			{
				prod.setPinPaiUuid(uuid);
			}

		} catch (JSONException e2)
		{
		}

		try
		{
			// Category name and uuid follow the same pattern; the uuid lands in pinLerUuid.
			name = json.getJSONObject("oneModel").getJSONObject("pinLei")
					.getJSONObject("one").getString("name");
			if (name != null)
			{
				prod.setPinLeiName(name);
			}
		} catch (JSONException e2)
		{
		}
		try
		{
			uuid = json.getJSONObject("oneModel").getJSONObject("pinLei")
					.getString("uuid");
			if (uuid != null)
			{
				prod.setPinLerUuid(uuid);
			}
		} catch (JSONException e2)
		{
		}
		try
		{
			// The product's own uuid is at the top level.
			uuid = json.getString("uuid");
			if (uuid != null)
			{
				prod.setUuid(uuid);
			}
		} catch (JSONException e2)
		{
		}
		try
		{
			// Integer division drops the remainder, e.g. 1999 gives 19; a value of 0 leaves jiane
			// at 0.
			int jin = json.getJSONObject("one").getInt("jiner");
			if (jin != 0)
			{
				prod.setJiane(jin / 100);
			}
		} catch (JSONException e2)
		{
		}
		try
		{
			// Reads the same key again as text, so jine keeps the undivided value, e.g. "1999".
			String jiner = json.getJSONObject("one").getString("jiner");
			if (jiner != null)
			{
				prod.setJine(jiner);
			}
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			String str = json.getJSONObject("one").getString("jianJie");
			if (str != null)
				prod.setJianJie(str);
		} catch (JSONException e1)
		{
		}

		return prod;

	}

	public ProductInformation()
	{
		super();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getShangNo()
	{
		return shangNo;
	}

	public void setShangNo(String shangNo)
	{
		this.shangNo = shangNo;
	}

	public String getPinPaiName()
	{
		return pinPaiName;
	}

	public void setPinPaiName(String pinPaiName)
	{
		this.pinPaiName = pinPaiName;
	}

	public String getPinPaiUuid()
	{
		return pinPaiUuid;
	}

	public void setPinPaiUuid(String pinPaiUuid)
	{
		this.pinPaiUuid = pinPaiUuid;
	}

	public String getPinLeiName()
	{
		return pinLeiName;
	}

	public void setPinLeiName(String pinLeiName)
	{
		this.pinLeiName = pinLeiName;
	}

	public String getPinLerUuid()
	{
		return pinLerUuid;
	}

	public void setPinLerUuid(String pinLerUuid)
	{
		this.pinLerUuid = pinLerUuid;
	}

	public String getProductUuid()
	{
		return productUuid;
	}

	public void setProductUuid(String productUuid)
	{
		this.productUuid = productUuid;
	}

	public String[] getShangPinLei()
	{
		return shangPinLei;
	}

	public void setShangPinLei(String[] shangPinLei)
	{
		this.shangPinLei = shangPinLei;
	}

	public String[] getShangPinPai()
	{
		return shangPinPai;
	}

	public void setShangPinPai(String[] shangPinPai)
	{
		this.shangPinPai = shangPinPai;
	}

	public String[] getImage()
	{
		return image;
	}

	public void setImage(String[] image)
	{
		this.image = image;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public int getJiane()
	{
		return jiane;
	}

	public void setJiane(int jiane)
	{
		this.jiane = jiane;
	}

	public String getJianJie()
	{
		return jianJie;
	}

	public void setJianJie(String jianJie)
	{
		this.jianJie = jianJie;
	}

	public String getSuoLueTu()
	{
		return suoLueTu;
	}

	public void setSuoLueTu(String suoLueTu)
	{
		this.suoLueTu = suoLueTu;
	}

	public String getJine()
	{
		return jine;
	}

	public void setJine(String jine)
	{
		this.jine = jine;
	}

	@Override
	public int hashCode()
	{
		// Hash uses only the product uuid.
		return uuid.hashCode();
	}

}
