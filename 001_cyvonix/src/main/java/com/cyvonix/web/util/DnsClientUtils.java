/*
 * Thin static wrappers around Alibaba Cloud DNS requests. getAcsClient builds a client from the
 * region and keys held in DnsConfiguration. Every other method takes that client, builds or
 * forwards one request, and sends it with getAcsResponse. Instance-scoped calls read the instance
 * id from DnsConfiguration at call time, so a changed value applies to the next call. Each method
 * wraps any Exception in a RuntimeException, so callers never have to handle checked SDK
 * exceptions.
 */
package com.cyvonix.web.util;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.alidns.model.v20150109.AddDomainRecordRequest;
import com.aliyuncs.alidns.model.v20150109.AddDomainRecordResponse;
import com.aliyuncs.alidns.model.v20150109.BindInstanceDomainsRequest;
import com.aliyuncs.alidns.model.v20150109.BindInstanceDomainsResponse;
import com.aliyuncs.alidns.model.v20150109.DeleteDomainRecordRequest;
import com.aliyuncs.alidns.model.v20150109.DescribeDnsProductInstanceRequest;
import com.aliyuncs.alidns.model.v20150109.DescribeDnsProductInstanceResponse;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainInfoRequest;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainInfoResponse;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainRecordInfoRequest;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainRecordInfoResponse;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainsRequest;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainsResponse;
import com.aliyuncs.alidns.model.v20150109.SetDomainRecordStatusRequest;
import com.aliyuncs.alidns.model.v20150109.SetDomainRecordStatusResponse;
import com.aliyuncs.alidns.model.v20150109.UnbindInstanceDomainsRequest;
import com.aliyuncs.alidns.model.v20150109.UnbindInstanceDomainsResponse;
import com.aliyuncs.alidns.model.v20150109.UpdateDomainRecordRequest;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.cyvonix.dns.DnsConfiguration;

import org.springframework.util.StringUtils;

/**
 * Declared abstract and holds only static methods, so it is used without creating an instance.
 */
public abstract class DnsClientUtils {

	/**
	 * Builds a new client on every call, reading the region and keys at that moment, so it picks
	 * up later setter changes in DnsConfiguration.
	 */
	public static IAcsClient getAcsClient() {
		IClientProfile profile = DefaultProfile.getProfile(DnsConfiguration.getRegionId(),
				DnsConfiguration.getAccessKey(), DnsConfiguration.getSecretKey());
		return new DefaultAcsClient(profile);
	}

	public static DescribeDomainInfoResponse getDomain(IAcsClient client, String domainName) {
		try {
			DescribeDomainInfoRequest request = new DescribeDomainInfoRequest();
			request.setDomainName(domainName);
			return client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends the caller's request unchanged, so paging and filters are for the caller to set.
	 */
	public static DescribeDomainsResponse queryDomains(IAcsClient client, DescribeDomainsRequest request) {
		try {
			return client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes no instance id parameter; it always describes the instance configured in
	 * DnsConfiguration.
	 */
	public static DescribeDnsProductInstanceResponse getInstance(IAcsClient client) {
		try {
			DescribeDnsProductInstanceRequest request = new DescribeDnsProductInstanceRequest();
			request.setInstanceId(DnsConfiguration.getInstanceId());
			return client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static BindInstanceDomainsResponse bindDomains(IAcsClient client, String... domainName) {
		try {
			BindInstanceDomainsRequest request = new BindInstanceDomainsRequest();
			request.setInstanceId(DnsConfiguration.getInstanceId());
			// Joins the names into one comma-separated string, so ("a.com", "b.com") becomes
			// "a.com,b.com"; with no names the string is empty.
			request.setDomainNames(StringUtils.arrayToDelimitedString(domainName, ","));
			return client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static UnbindInstanceDomainsResponse unbindDomains(IAcsClient client, String... domainName) {
		try {
			// Targets the same configured instance and uses the same comma joining as bindDomains.
			UnbindInstanceDomainsRequest request = new UnbindInstanceDomainsRequest();
			request.setInstanceId(DnsConfiguration.getInstanceId());
			request.setDomainNames(StringUtils.arrayToDelimitedString(domainName, ","));
			return client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static DescribeDomainRecordInfoResponse getDomainRecord(IAcsClient client, String recordId) {
		try {
			DescribeDomainRecordInfoRequest request = new DescribeDomainRecordInfoRequest();
			request.setRecordId(recordId);
			return client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String addDomainRecord(IAcsClient client, AddDomainRecordRequest request) {
		try {
			// Fills only the fields the caller left null: type becomes A, TTL becomes 600 and line
			// becomes default; values the caller already set are kept.
			if (null == request.getType()) {
				request.setType("A");
			}

			if (null == request.getTTL()) {
				request.setTTL(600L);
			}

			if (null == request.getLine()) {
				request.setLine("default");
			}

			AddDomainRecordResponse response = client.getAcsResponse(request);
			// The returned id is the key that getDomainRecord, setRecordStatus and
			// deleteDomainRecord take.
			return response.getRecordId();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void updateDomainRecord(IAcsClient client, UpdateDomainRecordRequest request) {
		try {
			// Unlike addDomainRecord, applies no defaults and discards the response, so success
			// shows only as the absence of an exception.
			client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void deleteDomainRecord(IAcsClient client, String recordId) {
		try {
			DeleteDomainRecordRequest request = new DeleteDomainRecordRequest();
			request.setRecordId(recordId);
			// The response is ignored; a failed delete surfaces only as the wrapped
			// RuntimeException.
			client.getAcsResponse(request);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 设置解析记录状态
	 */
	public static String setRecordStatus(IAcsClient client, String recordId, String status) {
		try {
			SetDomainRecordStatusRequest request = new SetDomainRecordStatusRequest();
			request.setRecordId(recordId);
			request.setStatus(status);
			SetDomainRecordStatusResponse response = client.getAcsResponse(request);
			// Returns the status string from the response rather than echoing the status argument.
			return response.getStatus();
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
