/*
 * Runs the identity screens' requests to FamilyApi off the main thread and publishes each reply in
 * its own LiveData for the activities to observe. Every request passes through call, which raises
 * loading while the request runs. Images are compressed to JPEG and Base64-encoded before sending.
 * The certificate photo is kept across screens so that a later submit can send it.
 */
package com.tencent.famliyguardian.ui.home

import android.app.Application
import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tencent.business.bean.OuterMainlandHKCardOCRReq
import com.tencent.business.bean.OuterMainlandHKCardOCRResp
import com.tencent.business.bean.QueryDisabilityCertStatusReq
import com.tencent.business.bean.QueryDisabilityCertStatusResp
import com.tencent.business.bean.UploadDisabilityCertReq
import com.tencent.business.bean.UploadDisabilityCertResp
import com.tencent.business.source.remote.FamilyApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.AppPrefs
import java.io.ByteArrayOutputStream

/**
 * The identity screens' calls to the family server; [loading] is true while one runs.
 */
class IdentityViewModel(application: Application) : AndroidViewModel(application) {

    private val api = FamilyApi(application)

    val loading = MutableLiveData<Boolean>()
    val hkCardResult = MutableLiveData<OuterMainlandHKCardOCRResp>()
    val mDisabilityCertStatus = MutableLiveData<QueryDisabilityCertStatusResp>()
    val mCardStatus = MutableLiveData<UploadDisabilityCertResp>()

    /** Encodes and keeps the certificate photo for the submission, then asks for the stored card's status. */
    suspend fun uploadDisabilityCertImage(bitmap: Bitmap) {
        certImage = encode(bitmap)
        // An unset card number is sent as an empty string.
        val card = AppPrefs.getInstance(getApplication()).getString("user_config_card", "")
        mDisabilityCertStatus.value = call { api.queryDisabilityCertStatus(QueryDisabilityCertStatusReq(card)) }
    }

    fun submitDisabilityInfo(idCard: String, name: String, certNo: String) {
        viewModelScope.launch {
            mCardStatus.value = call { api.uploadDisabilityCert(UploadDisabilityCertReq(certImage, null, idCard, name, certNo)) }
        }
    }

    suspend fun verifyHKCard(bitmap: Bitmap, verifyTicket: String, delayBindDevice: Boolean) {
        // encode runs on the caller's dispatcher, before call switches to IO.
        val req = OuterMainlandHKCardOCRReq(delayBindDevice, verifyTicket, encode(bitmap))
        hkCardResult.value = call { api.ocrHKCard(req) }
    }

    /**
     * LiveData.setValue must run on the main thread, so callers run this from the main thread, as
     * viewModelScope's launch does. The finally lowers loading even when the request throws, and
     * the exception still reaches the caller.
     */
    private suspend fun <T> call(request: () -> T): T {
        loading.value = true
        try {
            return withContext(Dispatchers.IO) { request() }
        } finally {
            loading.value = false
        }
    }

    /**
     * Quality is 90 out of 100. NO_WRAP keeps line breaks out of the Base64 text that goes inside
     * the JSON string.
     */
    private fun encode(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * certImage lives in the companion, so every instance shares it until the process ends.
     * submitDisabilityInfo sends null if no photo has been encoded yet.
     */
    companion object {
        /** The photo taken on one screen and submitted from the next, so kept beyond a screen. */
        private var certImage: String? = null
    }
}
