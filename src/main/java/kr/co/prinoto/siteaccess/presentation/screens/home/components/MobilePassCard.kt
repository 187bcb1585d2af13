/*
 * Shows the pass details in an expandable blue card. Each row goes through PassLine, which prints
 * a dash where the value is null. The status badge appears only when a user is present.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.data.models.EntryRecord
import kr.co.prinoto.siteaccess.data.models.PassStatus
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.data.models.User
import kr.co.prinoto.siteaccess.presentation.components.Badge
import kr.co.prinoto.siteaccess.presentation.components.ExpandableCard
import kr.co.prinoto.siteaccess.presentation.theme.BGLabelNegative
import kr.co.prinoto.siteaccess.presentation.theme.BGLabelPositive
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.BrandDiscoveryBlue
import kr.co.prinoto.siteaccess.presentation.theme.CardTitle
import kr.co.prinoto.siteaccess.presentation.theme.Green30
import kr.co.prinoto.siteaccess.presentation.theme.Red40

/**
 * 모바일 출입증: the user's name, employee id, department and company, the pass status and expiry,
 * the tag and the most recent entry. Null values show as dashes.
 */
@Composable
fun MobilePassCard(
    isExpanded: Boolean,
    user: User?,
    tag: Tag?,
    recentEntry: EntryRecord?,
    onTap: () -> Unit,
) {
    ExpandableCard(
        isExpanded = isExpanded,
        containerColor = BrandDiscoveryBlue,
        title = "모바일 출입증",
        onClick = onTap,
        expandedContent = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(text = user?.name ?: "-", color = Color.White, style = CardTitle)
                user?.let {
                    // ACTIVE shows green 정상, EXPIRED shows red 만료, and any other status shows red
                    // 정지.
                    val active = it.passStatus == PassStatus.ACTIVE
                    Badge(
                        text = if (active) "정상" else if (it.passStatus == PassStatus.EXPIRED) "만료" else "정지",
                        backgroundColor = if (active) BGLabelPositive else BGLabelNegative,
                        textColor = if (active) Green30 else Red40,
                    )
                }
                PassLine("사번", user?.employeeId)
                // Company then department, space-separated; only a null user gives the dash, so
                // empty strings still print as blanks.
                PassLine("소속", user?.let { "${it.company} ${it.department}" })
                PassLine("유효기간", user?.passExpiryDate)
                PassLine("TAG", tag?.tagId)
                // A record with an empty location, as DtoMappers builds it, prints only the
                // timestamp because trim drops the trailing space.
                PassLine("최근 출입", recentEntry?.let { "${it.timestamp} ${it.location}".trim() })
            }
        },
    )
}

@Composable
private fun PassLine(label: String, value: String?) {
    // Two spaces separate label and value, for example "TAG  -" when no tag is set.
    Text(text = "$label  ${value ?: "-"}", color = Color.White, style = BodyLarge)
}
