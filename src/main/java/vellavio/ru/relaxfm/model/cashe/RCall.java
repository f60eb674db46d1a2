package vellavio.ru.relaxfm.model.cashe;

import retrofit2.Call;

/**
 * Builds the request that TitleHelper.getCachedRestAPI sends when the cache has no answer. The
 * call is raw because one lambda may return calls of different body types from its branches.
 */
public interface RCall {
    Call rCall();
}
