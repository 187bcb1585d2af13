/*
 * Shows a green expandable card that summarizes a user's name, employee ID, department and
 * company, plus a vehicle's plate number and registration status. VehicleEntryCard passes its
 * expanded flag and click callback to ExpandableCard and supplies the expanded body. That body
 * stacks a title over a white panel of label/value rows built by InfoRow. Missing user or vehicle
 * fields fall back to "-", so the card renders even with no data, as both previews show.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.data.models.User
import kr.co.prinoto.siteaccess.data.models.Vehicle
import kr.co.prinoto.siteaccess.presentation.components.ExpandableCard
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.BrandProsperityGreen
import kr.co.prinoto.siteaccess.presentation.theme.CardTitle
import kr.co.prinoto.siteaccess.presentation.theme.CommonWhite
import kr.co.prinoto.siteaccess.presentation.theme.InfoLabel
import kr.co.prinoto.siteaccess.presentation.theme.Neutral40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60

/**
 * The open state comes only from expanded, so whether a click changes anything depends on what the
 * caller does in onClick.
 */
@Composable
fun VehicleEntryCard(
    expanded: Boolean,
    user: User?,
    vehicle: Vehicle?,
    onClick: () -> Unit
) {
    // The same title string is also drawn inside expandedContent, so a change to the wording must
    // be made in both places.
    ExpandableCard(
        isExpanded = expanded,
        containerColor = BrandProsperityGreen,
        title = "이륜차 출입 관리",
        onClick = onClick,
        expandedContent = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                Text(
                    text = "이륜차 출입 관리",
                    color = Color.White,
                    style = CardTitle
                )

                Column(
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(CommonWhite)
                            .padding(horizontal = 16.dp, vertical = 20.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Each field falls back on its own: a user named "A" with a null
                        // employeeId gives "A(-)", and a null user gives "-(-)".
                        InfoRow("이름(사번)", "${user?.name ?: "-"}(${user?.employeeId ?: "-"})")
                        // A null user yields "- / -".
                        InfoRow("소속/회사", "${user?.department ?: "-"} / ${user?.company ?: "-"}")
                        InfoRow("이륜차 번호", vehicle?.plateNumber ?: "-")
                        InfoRow("등록상태", vehicle?.registrationStatus ?: "-")
                    }
                }
            }
        }
    )
}

/**
 * The label has a fixed 84dp width, so every value starts at the same x position; longer labels
 * wrap inside that width.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.width(84.dp),
            color = Neutral60,
            style = InfoLabel
        )
        // The value takes the remaining row width and wraps when it runs long.
        Text(
            text = value,
            color = Neutral40,
            style = BodyLarge
        )
    }
}

/**
 * Passing nulls exercises every "-" fallback in the expanded layout.
 */
@Composable
@Preview(showBackground = true)
fun VehicleEntryCardExpandedPreview() {
    HHISecurityTheme {
        VehicleEntryCard(
            expanded = true,
            user = null,
            vehicle = null,
            onClick = {},
        )
    }
}

/**
 * Shows whatever ExpandableCard draws when expanded is false.
 */
@Composable
@Preview(showBackground = true)
fun VehicleEntryCardCollapsedPreview() {
    HHISecurityTheme {
        VehicleEntryCard(
            expanded = false,
            user = null,
            vehicle = null,
            onClick = {},
        )
    }
}
