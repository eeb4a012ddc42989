package unnamed;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import okhttp3.internal.Util;

/**
 * 此类使用主机名与证书 SAN 之间的匹配规则实现 HostnameVerifier。
 */
public final class CertHostnameVerifier implements HostnameVerifier {
	/**
	 * 共享的 HostnameVerifier 实例。
	 */
	public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

	/**
	 * 返回 X509 证书中所包含的所有类型的 SAN name（IP 地址与 DNS 名称）。
	 *
	 * @param certificate 待处理的证书
	 * @return 包含所有 SAN name 的列表（若存在）；若 X509Certificate#getSubjectAlternativeNames()
	 *       抛出 CertificateParsingException 则返回空的列表
	 */
	public static ArrayList getAllSubjectAltNames(X509Certificate certificate) {
		// 7：IP 地址类型；2：DNS 名称类型
		List<String> ipNames = getSubjectAltNamesOfType(certificate, 7);
		// IP names come first in the result, followed by DNS names; each list keeps the order the
		// certificate returns.
		List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);

		ArrayList<String> allNames = new ArrayList<>(ipNames.size() + dnsNames.size());
		allNames.addAll(ipNames);
		allNames.addAll(dnsNames);

		return allNames;
	}

	/**
	 * 返回 X509 证书中具有指定类型（IP 地址类型或 DNS 名称类型）的所有 SAN name。
	 * 取 getSubjectAlternativeNames() 中至少包含两个元素、且第一个元素等于指定类型的
	 * 条目的第二个元素。
	 *
	 * @param certificate 待处理的证书
	 * @param type SAN 类型：7 表示 IP 地址，2 表示 DNS 名称
	 * @return 符合指定规则的所有 SAN name 列表
	 * @see java.security.cert.X509Certificate#getSubjectAlternativeNames()
	 */
	public static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
		List<String> names = new ArrayList<>();

		try {
			// This returns null when the certificate has no SAN extension, so that case yields an
			// empty list instead of a null pointer error.
			Collection subjectAltNames = certificate.getSubjectAlternativeNames();
			if (subjectAltNames == null) {
				return Collections.emptyList();
			}

			for(Object collection : subjectAltNames) {
				List entry = (List)collection;
				// Entries with fewer than two elements are skipped rather than indexed, which
				// avoids an IndexOutOfBoundsException.
				if (entry != null && entry.size() >= 2) {
					Integer altNameType = (Integer)entry.get(0);
					if (altNameType != null && altNameType == type) {
						String altName = (String)entry.get(1);
						if (altName != null) {
							names.add(altName);
						}
					}
				}
			}

			return names;
		} catch (CertificateParsingException e) {
			return Collections.emptyList();
		}
	}

	/**
	 * 判断主机名是否与证书中的某一 SAN 相匹配；IP 地址只与 IP 类型的 SAN 比较，
	 * 其他主机名与 DNS 类型的 SAN 比较（支持最左侧一级的通配符）。
	 */
	public static boolean matchesCertificate(String peerHost, X509Certificate certificate) {
		// A literal IP address is compared only against IP-type SANs and never against DNS
		// wildcards.
		if (Util.verifyAsIpAddress(peerHost)) {
			List<String> ips = getSubjectAltNamesOfType(certificate, 7);

			for(String ip : ips) {
				if (peerHost.equalsIgnoreCase(ip)) {
					return true;
				}
			}
		} else {
			String cleanedHostname = peerHost.toLowerCase(Locale.US);
			List<String> dnsAltNames = getSubjectAltNamesOfType(certificate, 2);

			for(String altName : dnsAltNames) {
				String cleanedCertName = altName;
				// Empty names, names with a leading dot and names ending in ".." are never
				// matched; the loop simply moves on to the next SAN.
				if (cleanedHostname != null && cleanedHostname.length() != 0 && !cleanedHostname.startsWith(".") && !cleanedHostname.endsWith("..")) {
					if (cleanedCertName != null && cleanedCertName.length() != 0 && !cleanedCertName.startsWith(".") && !cleanedCertName.endsWith("..")) {
						// Both names get a trailing dot so that "a.com" and "a.com." compare
						// equal.
						if (!cleanedHostname.endsWith(".")) {
							cleanedHostname = cleanedHostname + '.';
						}

						if (!cleanedCertName.endsWith(".")) {
							cleanedCertName = cleanedCertName + '.';
						}

						cleanedCertName = cleanedCertName.toLowerCase(Locale.US);
						boolean match;
						if (!cleanedCertName.contains("*")) {
							match = cleanedHostname.equals(cleanedCertName);
						} else if (cleanedCertName.startsWith("*.") && cleanedCertName.indexOf('*', 1) == -1 && cleanedHostname.length() >= cleanedCertName.length() && !"*.".equals(cleanedCertName)) {
							String suffix = cleanedCertName.substring(1);
							if (!cleanedHostname.endsWith(suffix)) {
								match = false;
							} else {
								int suffixStartIndexInHost = cleanedHostname.length() - suffix.length();
								if (suffixStartIndexInHost <= 0) {
									match = true;
								} else {
									// The part matched by "*" must not contain a dot. "x.a.com."
									// matches "*.a.com.", but "y.x.a.com." does not, because it
									// spans two labels.
									int recentDotIndex = cleanedHostname.lastIndexOf('.', suffixStartIndexInHost - 1);
									match = recentDotIndex == -1;
								}
							}
						} else {
							match = false;
						}

						if (match) {
							return true;
						}
					} else {
						continue;
					}
				} else {
					continue;
				}
			}
		}

		return false;
	}

	/**
	 * 验证主机名是否与服务器证书中的某一 SAN 相匹配。
	 *
	 * @param hostname 待验证的主机名
	 * @param session 表示当前的 SSL 连接，用于获取服务器的证书
	 * @return 主机名与证书的某一 SAN 相匹配时返回 true；不匹配或发生 SSLException 时返回 false
	 */
	@Override
	public final boolean verify(String hostname, SSLSession session) {
		try {
			// Only the leaf certificate is checked, which is the first element of the chain.
			X509Certificate certificate = (X509Certificate)session.getPeerCertificates()[0];
			return matchesCertificate(hostname, certificate);
		} catch (SSLException e) {
			return false;
		}
	}
}
