/*
 * Runs an EPG search on a background thread and hands results to a listener in stages. Channels
 * whose names match the term are published first. Programme stubs matched chunk by chunk are then
 * grouped into one result per brand title and published. When a term was given and the preference
 * allows it, results from a remote search service follow. The grouped results plus any remote
 * results form the final list for onPostExecute, and both callbacks go through a weakly held
 * listener that is skipped after cancellation.
 */
package search;

import android.os.AsyncTask;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.Epg;
import epg.EpgChannel;
import epg.EpgChannelStubs;
import epg.EpgChunkStubs;
import epg.EpgProgrammeStub;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import misc.Utils;

public class SearchTask extends AsyncTask<SearchParams, SearchResult, List<SearchResult>> {
    /**
     * Held weakly, so the listener can be garbage-collected while the search runs; the callbacks
     * then get null and deliver nothing.
     */
    private final WeakReference<SearchTaskListener> callbackReference;
    private final Epg epg;
    private final ServiceUrls mServiceUrls;
    private final CurrentProviderManager mCurrentProviderManager;

    public interface SearchTaskListener {
        void onSearchTaskProgressUpdate(SearchResult... values);
        void onSearchTaskPostExecute(List<SearchResult> matches);
    }
    
    /**
     * Collaborators are fetched from the application once, here, and kept for the task's whole
     * run.
     */
    public SearchTask(SearchTaskListener callback) {
        this.callbackReference = new WeakReference<SearchTaskListener>(callback);
        this.epg = BeldetroApplication.get(Epg.class);
        mServiceUrls = BeldetroApplication.get(ServiceUrls.class);
        mCurrentProviderManager = BeldetroApplication.get(CurrentProviderManager.class);
    }

    @Override
    protected List<SearchResult> doInBackground(SearchParams... params) {
    	// Only the first SearchParams is read, so at least one must be passed to execute or this
    	// line throws.
    	String searchTerm = params[0].getSearchTerm();
    	List<Integer> brandIds = null;
    	// Brand ids arrive as strings and each is parsed with -1 passed as the default, e.g.
    	// "12","x" gives [12, -1]; a null or empty list leaves brandIds null.
    	if(params[0].getBrandIds()!=null && !params[0].getBrandIds().isEmpty()) {
			brandIds = new ArrayList<Integer>(params[0].getBrandIds().size());
    		for(String b : params[0].getBrandIds()) {
    			brandIds.add(Utils.safelyParseInt(b, -1));
    		}
    	}
    	// A null term is a brand-only lookup: no channel name can match, and the remote search
    	// below is skipped.
    	boolean userSearch = (searchTerm!=null);
    	Locale locale = Locale.getDefault();
    	if(searchTerm!=null) {
    		// The term and every channel name are lowercased with the same default locale, so
    		// matching ignores case.
    		searchTerm = searchTerm.toLowerCase(locale);
    	}
    	
    	// Build list of channel services
    	List<EpgChannel> channels = epg.getChannels();
    	
    	List<SearchResult> channelResults = new ArrayList<SearchResult>();
	    	Pattern searchPattern = Utils.makeSearchPattern(searchTerm);
	    	if(userSearch) { 
		    	// add channels - search on name
		    	for(EpgChannel channel : channels) {
		    		boolean matches = false;
		    		String channelName = channel.getName();
		    		
		    		boolean channelMatches;
		    		// With a pattern, matches() requires the whole lowercased name to fit it;
		    		// without one, a plain substring test is used.
		    		if(searchPattern!=null) {
		    			Matcher m = searchPattern.matcher(channel.getName().toLowerCase(locale));
		    			channelMatches = m.matches();	
		    		} else {
		    			channelMatches = channelName.toLowerCase(locale).contains(searchTerm);		    			
		    		}
		    		
		    		if(channelMatches) {
		    			matches = true;
		    		}
		    		if(matches) {
		    			SearchResult channelMatch = new SearchResult(
		    				null, 
		    				channel.getName(), 
		    				channel.getLogo(),
		    				channel.getLogo(),
		    				channel,
		    				null);
		    			channelResults.add(channelMatch);
		    		}
		    	}
	    	} else {
		    	// add channels - search on name
		    	for(EpgChannel channel : channels) {
		    		boolean matches = false;
		    		
		    		if(searchTerm!=null && channel.getName().toLowerCase(locale).contains(searchTerm)) {
		    			matches = true;
		    		}
		    		
		    		if(matches) {
		    			SearchResult channelMatch = new SearchResult(
		    				null, 
		    				channel.getName(), 
		    				channel.getLogo(),
		    				channel.getLogo(),
		    				channel,
		    				null);
		    			channelResults.add(channelMatch);
		    		}
		    	}
	    	}
    	// Channel hits are published before the slower programme scan, so the listener can show
    	// them early; they are not part of the list this method returns.
    	publishResults(channelResults);

    	
    	List<EpgChannelStubs> allChannelStubs = new ArrayList<EpgChannelStubs>();
    	for(EpgChannel channel : channels) {
    		EpgChannelStubs channelStubs = epg.getChannelStubs(channel.getServiceId());
    		allChannelStubs.add(channelStubs);
    	}
    
    	List<EpgProgrammeStub> matchingProgrammeStubs = new ArrayList<EpgProgrammeStub>();
    	Map<String, SearchResult> resultsByTitle = new HashMap<String, SearchResult>();    	
		for(EpgChannelStubs channelStubs : allChannelStubs) {
			// Each stub set is mapped back to its channel by service id, so the result can carry
			// that channel's logo.
			EpgChannel channel = epg.getChannelByChannelServiceId(channelStubs.getServiceId());
			List<EpgChunkStubs> allChunkStubs = channelStubs.getAllChunkStubs();
			for(EpgChunkStubs chunkStubs : allChunkStubs) {
				// The list is reused as an output buffer for every chunk and must be cleared, or a
				// chunk's stubs would be added again under the next chunk.
				matchingProgrammeStubs.clear();
				try {
					chunkStubs.getMatchingStubs(searchPattern, searchTerm, brandIds, matchingProgrammeStubs, ServerTime.getInstance().getNow());	
		    		// Checked once per chunk; returning null ends the task, and a cancelled
		    		// AsyncTask calls onCancelled rather than onPostExecute.
		    		if(isCancelled()) {
		    			return null;
		    		}
		    		
					for(EpgProgrammeStub stub : matchingProgrammeStubs) {
						String programmeTitle = stub.getBrandTitle(chunkStubs);
						// Results are keyed by brand title: the first stub with a title creates
						// the result using its channel's logo and image, and later stubs with that
						// title, from any channel or chunk, are added to it as programmes.
						SearchResult searchResult = resultsByTitle.get(programmeTitle);
						if(searchResult == null) {
							// Built as genre0's name, then ", " and genre1's name, e.g. "Drama,
							// Crime"; if genre0 has no name the description stays empty even when
							// genre1 has one.
							String description = "";							
							String genreName = epg.getGenreName(stub.getGenre0());
							if(genreName!=null) {
								description += genreName;
								genreName = epg.getGenreName(stub.getGenre1());
								if(genreName!=null) {
									description += (", " + genreName);									
								}
							}							
							searchResult = new SearchResult(
												stub.getBrandId(),
												programmeTitle, 
												channel.getLogo(), 
												stub.getImageTemplate(chunkStubs), 
												null, 
												description);
				    		resultsByTitle.put(programmeTitle, searchResult);	    			
			    		} 
		    			searchResult.addProgramme(stub, chunkStubs, channel, true);
					}				
				} catch(Exception ex) {
					Logger.w("zepg", "Exception while searching EPG: " + ex);
				}
			}
		}
		List<SearchResult> results = new ArrayList<SearchResult>();
    	results.addAll(resultsByTitle.values());
    	
    	// String.compareTo is case-sensitive, so "Zulu" sorts before "alpha".
    	Collections.sort(results, new Comparator<SearchResult>() {
			@Override
			public int compare(SearchResult lhs, SearchResult rhs) {
				return lhs.title.compareTo(rhs.title);
			}	    		
    	});
    	
    	for(SearchResult searchResult : results) {
	    	// Each group's programmes are put in ascending start-time order.
	    	Collections.sort(searchResult.getProgrammes(), new Comparator<ProgrammeSearchResult>() {
				@Override
				public int compare(ProgrammeSearchResult lhs, ProgrammeSearchResult rhs) {
					return (int)(lhs.getStartTime() - rhs.getStartTime());
				}	    		
	    	});
    	}
    	
    	// This second batch holds only the grouped programme results, sent separately from the
    	// channel hits published earlier.
    	publishResults(results);
    	
    	// Now do search on the remote search service
    	if(userSearch && BeldetroApplication.get(AppPreferences.class).isSearchServiceEnabled()) {
	    	// Progress from the HTTP request is forwarded straight to the listener as it arrives.
	    	SearchHttpRequest searcher = new SearchHttpRequest(new SearchHttpRequest.ProgressListener() {
	    		@Override
				public void onProgressUpdate(Collection<SearchResult> values) {
	    			publishResults(values);
	    		}
	    	
	    	});
	    	String searchUrl = mServiceUrls.getOldSearchUrl(searchTerm, mCurrentProviderManager.getCurrentProviderId());
	    	try {	    		
	    		int statusCode = searcher.exec(searchUrl);
	    		// A status other than 200 is only logged; the local results are still returned
	    		// without remote ones.
	    		if(statusCode!=200) {
	    			// Net I/O failed
	    			Logger.e("SearchTask", "Http " + statusCode + " from " + searchUrl);  
	    		} else {
	    			Collection<SearchResult> searchResults = searcher.getResponse();
	    			results.addAll(searchResults);
	    		}
	    	} catch(IOException ex) {
	    		ex.printStackTrace();
	    	} finally {
	    		// Closed in finally so the request is released after success, a bad status or an
	    		// IOException alike.
	    		searcher.close();
	    	}    		    		
    	}
    	return results;
    }
    
    /**
     * publishProgress takes an array, so the collection is copied into one sized to it; a null
     * collection publishes nothing.
     */
    private void publishResults(Collection<SearchResult> results) {
    	if(results!=null) {
        	SearchResult[] values = new SearchResult[results.size()];
        	results.toArray(values);
        	publishProgress(values);    		
    	}
    }
    
    /**
    * Uses the {@link SearchTaskListener} to deliver the result to the 
    * progressive results callback.
    */
    @Override
    public void onProgressUpdate(SearchResult... matches) {
    	// Runs on the UI thread; updates that arrive after cancellation or after the listener is
    	// collected are dropped.
    	if(!this.isCancelled()&&callbackReference!=null) {
	        final SearchTaskListener callback = callbackReference.get();
	        if(callback!=null) {
	        	callback.onSearchTaskProgressUpdate(matches);
	        }
    	}
    }

    /**
    * Uses the {@link SearchTaskListener} to deliver the result to the 
    * callback.
    */
    @Override
    public void onPostExecute(List<SearchResult> matches) {
    	if(!this.isCancelled()&&callbackReference!=null) {
	        final SearchTaskListener callback = callbackReference.get();
	        if(callback!=null) {
	        	callback.onSearchTaskPostExecute(matches);
	        }
    	}
    }
}
