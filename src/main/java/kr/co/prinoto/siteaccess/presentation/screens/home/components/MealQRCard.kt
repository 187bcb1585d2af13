/*
 * Shows the meal QR inside an expandable card. A null mealQr shows a dash; otherwise it shows the
 * QR image, cached per qrData value, followed by the name, employee id and validity. qrBitmap
 * encodes the text with ZXing into a square bit matrix and turns each cell into a black or white
 * pixel.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kr.co.prinoto.siteaccess.domain.model.MealQr
import kr.co.prinoto.siteaccess.presentation.components.ExpandableCard
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.BrandHeritageGreen
import kr.co.prinoto.siteaccess.presentation.theme.CardTitle

/**
 * 식권 QR: the QR drawn from qrData with ZXing, the name and how long it is valid.
 */
@Composable
fun MealQRCard(
    isExpanded: Boolean,
    mealQr: MealQr?,
    onTap: () -> Unit,
) {
    ExpandableCard(
        isExpanded = isExpanded,
        containerColor = BrandHeritageGreen,
        title = "식권 QR",
        onClick = onTap,
        expandedContent = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = "식권 QR", color = Color.White, style = CardTitle)
                if (mealQr == null) {
                    Text(text = "-", color = Color.White, style = BodyLarge)
                } else {
                    // Keyed on qrData, so encoding runs again only when the payload changes, not
                    // on every recomposition or when only the name or validity changes.
                    val qr = remember(mealQr.qrData) { qrBitmap(mealQr.qrData) }
                    Image(
                        bitmap = qr.asImageBitmap(),
                        contentDescription = "식권 QR",
                        modifier = Modifier
                            .size(160.dp)
                            .background(Color.White),
                    )
                    Text(text = "${mealQr.name} (${mealQr.employeeId})", color = Color.White, style = BodyLarge)
                    Text(text = "유효기간 ${mealQr.validUntil}", color = Color.White, style = BodyLarge)
                }
            }
        },
    )
}

/**
 * Encodes at 256×256 pixels by default; the Image scales it to 160dp when drawn.
 */
private fun qrBitmap(data: String, size: Int = 256): Bitmap {
    val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, size, size)
    // Pixels are row-major: index i is column i % size and row i / size, matching BitMatrix get(x,
    // y); with size 256, i = 513 reads x = 1, y = 2.
    val pixels = IntArray(size * size) { i ->
        if (matrix[i % size, i / size]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
    }
    // The int array is read as ARGB colours, giving an immutable bitmap.
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
