/*
 * Opens a named task on the server, reports fetch progress against it, and streams each asset's
 * content to a ContentWriter. begin starts the task and keeps its id, progress batches byte and
 * unit counts into server.task.named.complete calls, and end sends whatever is still unreported.
 * These three are synchronized on the instance and send nothing when no task id was obtained.
 * visit can first resolve an entry's metadata with asset.query, then runs asset.get and either
 * streams the content through AssetFetchCallback or writes the returned asset element. accept
 * checks whether a name is listed among the XSLT transform profiles.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public final class AssetFetcher implements ProgressListener, StepVisitor {
	/**
	 * Holds the service calls that visit is running; it is changed only through the synchronized
	 * addCall and removeCall.
	 */
	private LinkedList pendingCalls;
	private ServerConnection connection;
	/**
	 * -1 means no record limit; begin sets it from the options.
	 */
	private long recordLimit;
	TaskConfig options;
	/**
	 * Bytes counted by progress since the last report; it is cleared after each report that
	 * succeeds.
	 */
	private long pendingBytes;
	/**
	 * Stays -1 until begin gets a task back, and while it is -1 progress and end do nothing.
	 */
	private long taskId;
	private long unitsTotal;
	/**
	 * Units already sent; each report carries unitsTotal minus this value, so units are never
	 * counted twice.
	 */
	private long unitsReported;
	private long lastReportTime;

	public AssetFetcher(ServerConnection conn, TaskConfig opts) {
		this.pendingCalls = new LinkedList();
		this.recordLimit = -1L;
		this.pendingBytes = 0L;
		this.taskId = -1L;
		this.unitsTotal = 0L;
		this.unitsReported = 0L;
		this.connection = conn;
		this.options = opts;
		this.lastReportTime = 0L;
	}

	private synchronized void addCall(ServiceCall call) {
		this.pendingCalls.add(call);
	}

	private synchronized void removeCall(ServiceCall call) {
		this.pendingCalls.remove(call);
	}

	@Override
	public final synchronized void begin() {
		if(this.options.exportMode == null) return;
		this.recordLimit = this.options.limitEnabled ? this.options.limit : -1L;
		XmlSource args = new XmlSource();
		args.add("name", null, this.options.exportMode);
		if(this.recordLimit != -1L) args.add("nb", this.recordLimit);

		// Declares the expected number of units up front, so later reports can be measured against
		// it.
		if(this.options.trackUnits) args.add("units-of-work", new String[] {
				"nb", Long.toString(this.options.unitCount) }, "bytes");

		args.add("remove-after", this.options.removeAfter);
		ServiceCall call = new ServiceCall(this.connection, "server.task.named.begin", args.toText(), 0);

		try {
			XmlElement result = call.execute(null, null);
			// If execute or selectLong throws, taskId stays -1 and the finally block still closes
			// the call.
			this.taskId = result.selectLong("task");
		} finally {
			call.close();
		}

	}

	@Override
	public final synchronized void end() {
		if(this.taskId != -1L) {
			XmlSource args = new XmlSource();
			args.add("id", this.taskId);
			// Sends the bytes that stayed below the threshold in progress, which may be zero.
			args.add("nb", this.pendingBytes);
			// Only the unreported remainder is sent: with 50 units counted and 30 reported, this
			// reports 20.
			if(this.options.trackUnits) args.add("units-of-work", new String[] {
					"nb", Long.toString(this.unitsTotal - this.unitsReported) }, "bytes");

			ServiceCall call = new ServiceCall(this.connection, "server.task.named.end", args.toText(), 0);

			try {
				call.execute(null, null);
			} finally {
				call.close();
			}

		}
	}

	// Byte counts are reported in batches; unit progress at most once a second.
	@Override
	public final synchronized void progress(long bytesFetched, long unitsFetched) {
		if(this.taskId != -1L) {
			// A call that carries bytes never counts units; units are handled only when
			// bytesFetched is zero or less.
			if(bytesFetched > 0L) {
				this.pendingBytes += bytesFetched;
				// With a threshold of 1000, calls with 400 and then 700 bytes produce one report
				// of 1100.
				if(this.pendingBytes >= this.options.threshold) {
					XmlSource args = new XmlSource();
					args.add("id", this.taskId);
					args.add("nb", this.pendingBytes);
					ServiceCall call = new ServiceCall(this.connection, "server.task.named.complete", args.toText(), 0);

					try {
						call.execute(null, null);
					} finally {
						call.close();
					}

					// The count is cleared only after execute returns, so bytes from a failed
					// report are sent again next time.
					this.pendingBytes = 0L;
				}
			} else if(this.options.trackUnits && unitsFetched > 0L) {
				this.unitsTotal += unitsFetched;
				long now;
				// Unit reports are throttled: counts that arrive within a second of the last
				// report accumulate in unitsTotal.
				if((now = Calendar.getInstance().getTimeInMillis()) - this.lastReportTime > 1000L) {
					XmlSource args = new XmlSource();
					args.add("id", this.taskId);
					args.add("units-of-work", new String[] {
							"nb", Long.toString(this.unitsTotal - this.unitsReported) }, "bytes");

					ServiceCall call = new ServiceCall(this.connection, "server.task.named.complete", args.toText(), 0);

					try {
						call.execute(null, null);
					} finally {
						call.close();
					}

					this.lastReportTime = Calendar.getInstance().getTimeInMillis();
					this.unitsReported = this.unitsTotal;
				}
			}
		}
	}

	@Override
	public final boolean visit(Step step, Entry entry, SearchCriteria criteria, ContentWriter consumer) {
		try {
			// Recursive criteria look the asset up by namespace and name before fetching it, and
			// only assets that have content match.
			if(criteria.recursive) {
				boolean gotMeta = false;
				StringBuilder buf = new StringBuilder();
				buf.append("<where> " +
								"namespace=" +
								"\'" + Util.escape(entry.path) + "\' and name=");
				if (criteria.includeHidden) {
					buf.append("ignore-case" +
									"(\'" + Util.escape(entry.title) + "\')");
				} else {
					buf.append("\'" + Util.escape(entry.title) + "\'");
				}
				buf.append(" and asset has content" +
								"</where>" +
								"<action>get-meta</action>");

				ServiceCall queryCall = new ServiceCall(this.connection, "asset.query", buf.toString(), 0);

				try {
					XmlElement response;
					XmlElement asset;
					if((response = queryCall.execute(null, null)) != null && response.hasChildren() && (asset = response.selectElement("asset", false)) != null && asset.hasChildren()) {
						if (criteria.includeHidden && !Util.isEqual(entry.title, asset.selectValue("name"))) {
							entry.title = asset.selectValue("name");
							entry.key = asset.selectValue("path");
						}

						XmlElement meta = asset.selectElement("meta", false);

						SimpleMimeType type = new SimpleMimeType(asset.selectStringOr("type", "content/unknown"));
						entry.kind = meta;
						entry.source = type;
						Revision revision = TextUtil.revisionFrom(this.connection, null, asset.selectElement("content", false));
						entry.revision = revision;
						gotMeta = true;
					}
				} finally {
					queryCall.close();
				}

				// If no matching asset with content is found, no asset.get is made.
				if(!gotMeta) return false;
			}

			// A hidden entry writes the configured file with no asset element and counts as
			// success.
			if(entry.hidden) {
				consumer.write(null, this.options.file, null);
				return true;
			} else {
				XmlSource args = new XmlSource();
				// A positive id takes precedence; otherwise the path is used, and an entry with
				// neither fails.
				if (entry.id > 0L) {
					args.add("id", entry.id);
				} else {
					if (!Util.hasText(entry.key)) {
						throw new Exception("ObjectRef must have id or path set");
					}
					args.add("id", null, "path=" + entry.key);
				}

				StepOptions stepOptions;
				if ((stepOptions = step.options) != null) {
					String profile;
					if (!Util.isEqual(profile = stepOptions.profile, "arcitecta")) {
						args.push("transform", (String[]) null);
						args.add("profile", null, profile);
						args.pop();
					}
				}

				ServiceCall getCall;
				if((getCall = new ServiceCall(this.connection, "asset.get", args.toText(), 0)) == null) return false;
				FetchResult fetchResult = new FetchResult();

				try {
					// The call stays registered in pendingCalls only until the finally block
					// removes it.
					this.addCall(getCall);
					boolean flag = true;
					XmlElement response;
					// Content is streamed only if the entry has a revision and the step has no
					// options or its options set open; the result then comes from fetchResult,
					// which the callback is given.
					if (entry.hasRevision() && (step.options == null || step.options != null && step.options.open)) {
						getCall.execute(null, new AssetFetchCallback(this, fetchResult, consumer, entry));
						flag = false;
					}

					if (flag) {
						// Without streaming, only a strict step fetches the asset and writes its
						// element; any other step returns false.
						if(step.options != null && step.options.strict) {
							response = getCall.execute(null, null);
							fetchResult.success = consumer.write(null, this.options.file, response.selectElement("asset", false));
						} else {
							return false;
						}
					}
				} finally {
					this.removeCall(getCall);
					getCall.close();
				}

				return fetchResult.success;
			}
		} catch (Throwable thrown) {
			// Every Throwable, checked or not, is rethrown unchanged rather than wrapped.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final boolean accept(String provider) throws ExSyntaxError, XPath.ExInvalid {
		XmlSource args;
		(args = new XmlSource()).add("provider", null, "XSLT");
		ServiceCall call = new ServiceCall(this.connection, "asset.meta.transform.provider.describe", args.toText(), 0);

		try {
			XmlElement response;
			List list;
			if((response = call.execute(null, null)) != null && Util.isNotEmpty(list = response.selectElements("provider/profile"))) {
				for (XmlElement profile : (List<XmlElement>) list) {
					// Returns true at the first profile whose name attribute exactly matches; the
					// finally block closes the call on every path.
					if (Util.isEqual(profile.selectText("@name"), provider)) {
						return true;
					}
				}
			}

			return false;
		} finally {
			call.close();
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generics erase the cast, so the checked exception passes through untouched; the return
		// type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
