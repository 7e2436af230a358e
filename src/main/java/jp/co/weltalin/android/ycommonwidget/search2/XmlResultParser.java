/*
 * Turns a geocoder XML reply into a GeoResultList. It reads the Total count, then builds one
 * GeoResult per Feature from the Property Address and the Geometry Coordinates.
 */
package jp.co.weltalin.android.ycommonwidget.search2;

/**
 * 位置情報XMLをパースする
 */
public final class XmlResultParser {

	/**
	 * 位置情報結果XMLのパース
	 * @param text XML文字列
	 * @return 位置情報結果XMLをパースした結果
	 * @throws Exception
	 */
	private static GeoResultList parse(String text) throws Exception {

		XmlNode found = null;

		final GeoResultList list = new GeoResultList();

        final XmlReader reader = new XmlReader(text);

        if (text == null) {
			throw new Exception("XML Parse Error");
		}

		found = reader.select("/YDF/ResultInfo/Total");

		// select never returns null, so a missing Total just leaves total at 0; a non-numeric
		// value throws NumberFormatException.
		if (found != null) {
			String value = found.getValue("Total");
			if(value != null){
				list.total = Integer.parseInt(value);
			}
		}

		final int total = list.total;

		try {
			found = reader.selectAll("/YDF/Feature");
		} catch (Exception e) {
			e.printStackTrace();
			found = null;
		}

		if (found != null) {
			int size = found.size();
			for (int i = 0; i < size; i++) {
				GeoResult deq;
				deq = new GeoResult();

				// A Feature lacking Property or Geometry still adds a GeoResult, with those fields
				// left null.
				XmlNode feature = found.getChild(i);
				if(feature != null){
					XmlNode childProperty = feature.findChild("Property");
					if(childProperty != null){
						deq.address = childProperty.getValue("Address");
					}
					XmlNode childGeometry = feature.findChild("Geometry");
					if(childGeometry != null){
						String string = childGeometry.getValue("Coordinates");
						// Coordinates are longitude first: "139.7,35.6" gives longitude 139.7 and
						// latitude 35.6; anything but exactly two parts leaves both null.
						String[] coords = string != null ? string.split(",") : new String[0];
						if (coords.length == 2) {
							deq.longitude = coords[0];
							deq.latitude = coords[1];
						}
					}
				}

				list.add(deq);
			}
		}

		return list;
	}

	/**
	 * 結果XMLのbyte配列をパース
	 * @param data HttpClientが取得した結果
	 * @return 位置情報結果XMLをパースした結果
	 */
	public static GeoResultList parse(byte[] data) throws Exception {
		String text = new String(data, "UTF-8");
		return parse(text);
	}
}
