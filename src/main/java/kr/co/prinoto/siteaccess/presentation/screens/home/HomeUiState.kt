/*
 * Immutable snapshot of the home screen's data and flags; every field is a val with a default, so
 * HomeUiState() is a valid empty starting state.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home

import kr.co.prinoto.siteaccess.data.models.EntryRecord
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.data.models.User
import kr.co.prinoto.siteaccess.data.models.Vehicle
import kr.co.prinoto.siteaccess.domain.model.MealQr
import kr.co.prinoto.siteaccess.presentation.components.CardType

data class HomeUiState(
    val user: User? = null,
    val tag: Tag? = null,
    val recentEntry: EntryRecord? = null,
    val vehicle: Vehicle? = null,
    val mealQr: MealQr? = null,
    val expandedCard: CardType = CardType.MOBILE_PASS,
    val isLoading: Boolean = false,
    val isNfcAvailable: Boolean = true,
    val isNfcEnabled: Boolean = true,
    val errorMessage: String? = null
)
